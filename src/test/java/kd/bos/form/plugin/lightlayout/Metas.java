package kd.bos.form.plugin.lightlayout;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.list.ListColumnAp;
import kd.bos.metadata.list.ListGridViewAp;

/** Design metadata of a small bill form "demo_bill" (id F1): panel P1 with text fields a (C1) and b (C2, must input), a mobile form and a list. */
final class Metas {
    static final String ALL = "init,new,edit,view,submit,audit";
    final FormMetadata form = new FormMetadata();
    final EntityMetadata entity = new EntityMetadata();
    final BillFormAp root = new BillFormAp();
    final ContainerAp<?> panel = container("P1", "baseinfo", "基本信息");
    final TextField a = field("E1", "a", false);
    final TextField b = field("E2", "b", true);
    final FieldAp apA = fieldAp("C1", "a", "甲", a, 1);
    final FieldAp apB = fieldAp("C2", "b", "乙", b, 2);
    final FormMetadata mob = new FormMetadata();
    final FormMetadata list = new FormMetadata();

    Metas() {
        meta(form, "F1", "demo_bill", "演示单");
        form.setEntityId("F1");
        form.setModelType("BillFormModel");
        form.setBizappId("A1");
        meta(entity, "F1", "demo_bill", "演示单");
        entity.getItems().add(a);
        entity.getItems().add(b);
        root.setId("R1");
        root.setKey("demo_bill");
        root.getItems().add(panel);
        panel.getItems().add(apA);
        panel.getItems().add(apB);
        form.setRootAp(root);
        meta(mob, "M1", "demo_bill_mob", "演示单手机");
        ContainerAp<?> mobRoot = container("MR", "mobroot", "手机");
        mobRoot.getItems().add(fieldAp("MC1", "mob_a", "手机甲", a, 1));
        mob.setRootAp(mobRoot);
        root.setMobMeta(mob);
        meta(list, "L1", "demo_bill_list", "演示单列表");
        ContainerAp<?> listRoot = container("LR", "listroot", "列表");
        ListGridViewAp grid = new ListGridViewAp();
        grid.setId("G1");
        listRoot.getItems().add(grid);
        grid.getItems().add(column("LC1", "a", "甲"));
        grid.getItems().add(column("LC2", "b", "乙"));
        list.setRootAp(listRoot);
        root.setListMeta(list);
    }

    void save() {
        new MetadataWriter("BillFormModel").save(new AbstractMetadata[] {form, entity});
    }

    static void meta(AbstractMetadata meta, String id, String key, String name) {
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

    private static void control(ControlAp<?> c, String id, String key, String name) {
        c.setId(id);
        c.setKey(key);
        c.setName(new LocaleString(name));
        c.setVisible(ALL);
    }
}
