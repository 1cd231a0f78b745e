/*
 * Each instance builds fresh, unsaved metadata objects in its constructor. Tests can change them
 * before calling save(), which writes the form and its entity in one MetadataWriter call. The
 * static helpers set id, key and name; control() also gives every control the full visibility
 * string ALL, so any narrowing a test needs must be set explicitly.
 */
package kd.bos.form.plugin.lightlayout;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.list.ListColumnAp;
import kd.bos.metadata.list.ListGridViewAp;

/** Design metadata of a small bill form "demo_bill" (id F1): panel P1 with text fields a (C1) and b (C2, must input) and date field d (C3, designed default), a mobile form (mob_a, mob_d) and a list. */
public final class Metas {
    /**
     * Visibility given to every control built here; tests that check visibility compare against
     * states added to or removed from it.
     */
    static final String ALL = "init,new,edit,view,submit,audit";
    public final FormMetadata form = new FormMetadata();
    public final EntityMetadata entity = new EntityMetadata();
    public final BillFormAp root = new BillFormAp();
    final ContainerAp<?> panel = container("P1", "baseinfo", "基本信息");
    public final TextField a = field("E1", "a", false);
    public final TextField b = field("E2", "b", true);
    /**
     * Indexes 1 and 2 give the order of a and b within panel P1.
     */
    final FieldAp apA = fieldAp("C1", "a", "甲", a, 1);
    final FieldAp apB = fieldAp("C2", "b", "乙", b, 2);
    final DateTimeField d = new DateTimeField();
    final FormMetadata mob = new FormMetadata();
    final FormMetadata list = new FormMetadata();

    public Metas() {
        meta(form, "F1", "demo_bill", "演示单");
        form.setEntityId("F1");
        form.setModelType("BillFormModel");
        form.setBizappId("A1");
        meta(entity, "F1", "demo_bill", "演示单");
        entity.getItems().add(a);
        entity.getItems().add(b);
        d.setId("E3");
        d.setKey("d");
        // Only d gets a default value type; the editor then treats d alone as having a designed
        // default.
        d.setDefValueType(2);
        entity.getItems().add(d);
        root.setId("R1");
        root.setKey("demo_bill");
        root.getItems().add(panel);
        panel.getItems().add(apA);
        panel.getItems().add(apB);
        // C3 is built inline with index 3, after a and b.
        panel.getItems().add(fieldAp("C3", "d", "丁", d, 3));
        form.setRootAp(root);
        meta(mob, "M1", "demo_bill_mob", "演示单手机");
        ContainerAp<?> mobRoot = container("MR", "mobroot", "手机");
        // The mobile controls reuse the pc fields a and d, so mobile rows refer to the same entity
        // fields.
        mobRoot.getItems().add(fieldAp("MC1", "mob_a", "手机甲", a, 1));
        mobRoot.getItems().add(fieldAp("MC3", "mob_d", "手机丁", d, 2));
        mob.setRootAp(mobRoot);
        // The mobile and list designs are attached to root and are not passed to the writer
        // separately.
        root.setMobMeta(mob);
        meta(list, "L1", "demo_bill_list", "演示单列表");
        ContainerAp<?> listRoot = container("LR", "listroot", "列表");
        ListGridViewAp grid = new ListGridViewAp();
        grid.setId("G1");
        listRoot.getItems().add(grid);
        // Columns use the field key as both key and list field id.
        grid.getItems().add(column("LC1", "a", "甲"));
        grid.getItems().add(column("LC2", "b", "乙"));
        list.setRootAp(listRoot);
        root.setListMeta(list);
    }

    /**
     * The form and entity are written together; the entity shares the form's id F1.
     */
    public void save() {
        new MetadataWriter("BillFormModel").save(new AbstractMetadata[] {form, entity});
    }

    public static void meta(AbstractMetadata meta, String id, String key, String name) {
        meta.setId(id);
        meta.setKey(key);
        meta.setName(new LocaleString(name));
    }

    static ContainerAp<?> container(String id, String key, String name) {
        ContainerAp<?> c = new ContainerAp<>();
        control(c, id, key, name);
        return c;
    }

    static TextField field(String id, String key, boolean mustInput) {
        TextField f = new TextField();
        f.setId(id);
        f.setKey(key);
        f.setMustInput(mustInput);
        return f;
    }

    /**
     * The index orders the control among its container's items.
     */
    static FieldAp fieldAp(String id, String key, String name, Field<?> field, int index) {
        FieldAp ap = new FieldAp();
        control(ap, id, key, name);
        ap.setField(field);
        ap.setIndex(index);
        return ap;
    }

    static ListColumnAp column(String id, String listFieldId, String name) {
        ListColumnAp c = new ListColumnAp();
        control(c, id, listFieldId, name);
        c.setListFieldId(listFieldId);
        return c;
    }

    /**
     * Every control starts visible in all states listed in ALL.
     */
    private static void control(ControlAp<?> c, String id, String key, String name) {
        c.setId(id);
        c.setKey(key);
        c.setName(new LocaleString(name));
        c.setVisible(ALL);
    }
}
