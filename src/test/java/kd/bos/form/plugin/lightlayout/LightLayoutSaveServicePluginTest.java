/*
 * Exercises the save operation of bos_lightlayout records, which turns a layout's entry rows into
 * a new metadata layer over the target form. The static helpers layout, billRow and save build and
 * persist layout records; the editor and list tests reuse them. Results are read back through
 * MetadataDao and ORM.
 */
package kd.bos.form.plugin.lightlayout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.operation.OperationServiceHelper;

class LightLayoutSaveServicePluginTest extends HostTest {
    static DynamicObject layout(String number) {
        // Only the number is set; it names the form the layout applies to.
        DynamicObject layout = new DynamicObject(EntityMetadataCache.getDataEntityType("bos_lightlayout"));
        layout.set("number", number);
        return layout;
    }

    /**
     * Adds a bill entry row keyed by control id with display name, must-input flag and default
     * value; callers set lock and visibility flags on the returned row.
     */
    static DynamicObject billRow(DynamicObject layout, String controlId, String dspName, boolean mustInput, String defValue) {
        DynamicObject row = layout.getDynamicObjectCollection("billentry_s").addNew();
        row.set("controlid_s", controlId);
        row.set("fielddspname_s", new LocaleString(dspName));
        row.set("fieldmustinput_s", mustInput);
        row.set("fielddefvalue_s", defValue);
        return row;
    }

    /**
     * Runs the platform "save" operation with default options and returns its result; a failure is
     * reported through the result, as the last test shows.
     */
    static OperationResult save(DynamicObject... layouts) {
        return OperationServiceHelper.executeOperate("save", "bos_lightlayout", layouts, OperateOption.create());
    }

    @Test
    void saveWritesThePatchedFormAsAPlatformLayerOverItsLastLayer() {
        new Metas().save();
        DynamicObject layout = layout("demo_bill");
        // C2 is listed before C1, so the saved indexes follow this row order.
        DynamicObject b = billRow(layout, "C2", "乙乙", false, "");
        b.set("locknew_s", true);
        b.set("viinit_s", true);
        b.set("vinew_s", true);
        billRow(layout, "C1", "甲", true, "x");
        // One list column row for LC1 in the pc layout, flagged visible for init and f7.
        DynamicObject column = layout.getDynamicObjectCollection("listentry_s").addNew();
        column.set("listcontrolid_s", "LC1");
        column.set("listlayouttype_s", "pc");
        column.set("listdspname_s", new LocaleString("甲列"));
        column.set("listviinit_s", true);
        column.set("listvif7_s", true);

        assertTrue(save(layout).isSuccess());

        String id = String.valueOf(layout.getPkValue());
        FormMetadata saved = (FormMetadata) MetadataDao.readMeta(id, MetaCategory.Form);
        // The layer is owned by isv kdprod with parent, master and inherit path F1 and dev type 2;
        // its key and entity id equal the layout record's primary key.
        assertEquals(Arrays.asList("kdprod", "F1", "F1", "2", "F1", id, id),
                Arrays.asList(saved.getIsv(), saved.getParentId(), saved.getMasterId(), saved.getDevType(), saved.getInheritPath(),
                        saved.getKey(), saved.getEntityId()));
        assertEquals("乙乙", saved.getItem("C2").getName().getLocaleValue());
        // locknew_s gives lock "new"; viinit_s and vinew_s give visible "init,new".
        assertEquals("new", saved.getItem("C2").getLock());
        assertEquals("init,new", saved.getItem("C2").getVisible());
        // C2 and C1 swap their indexes; C3, which no row names, stays in the panel
        ContainerAp<?> panel = (ContainerAp<?>) saved.getItem("P1");
        assertEquals(3, panel.getItems().size());
        assertEquals(1, saved.getItem("C2").getIndex());
        assertEquals(2, saved.getItem("C1").getIndex());
        FormMetadata list = ((BillFormAp) saved.getRootAp()).getListMeta();
        // LC1 started with Metas.ALL and comes back with default and lookup added.
        assertEquals("default,lookup,init,new,edit,view,submit,audit", list.getItem("LC1").getVisible());
        assertEquals("甲列", list.getItem("LC1").getName().getLocaleValue());

        // Field settings go into an entity layer stored under the same id.
        EntityMetadata entity = (EntityMetadata) MetadataDao.readMeta(id, MetaCategory.Entity);
        TextField a = (TextField) entity.getItems().get(0);
        // a takes must-input true and default "x" from the C1 row.
        assertTrue(a.isMustInput());
        assertEquals("x", a.getDefValue());
        // b loses must-input because its row says false.
        assertFalse(((TextField) entity.getItems().get(1)).isMustInput());
        // the runtime form of the master is now the new layer
        assertEquals("乙乙", ((FormMetadata) MetadataDao.readRuntimeMeta("F1", MetaCategory.Form)).getItem("C2").getName().getLocaleValue());
    }

    @Test
    void aLayoutGetsNamesAndStatesButNoFieldSettings() {
        new Metas().save();
        Metas layoutMeta = new Metas();
        // F2 shares entity F1, so it is saved as a form only.
        Metas.meta(layoutMeta.form, "F2", "demo_layout", "布局");
        new MetadataWriter("BillFormModel").save(new AbstractMetadata[] {layoutMeta.form});
        DynamicObject layout = layout("demo_layout");
        // The row sets a lock for audit and must-input with default "y".
        billRow(layout, "C1", "布局甲", true, "y").set("lockaudit_s", true);

        assertTrue(save(layout).isSuccess());

        String id = String.valueOf(layout.getPkValue());
        FormMetadata saved = (FormMetadata) MetadataDao.readMeta(id, MetaCategory.Form);
        assertEquals("布局甲", saved.getItem("C1").getName().getLocaleValue());
        assertEquals("audit", saved.getItem("C1").getLock());
        assertEquals("F1", saved.getEntityId());
        // No entity layer is written for a layout form, and F1's own entity keeps its original
        // settings.
        assertNull(MetadataDao.readMeta(id, MetaCategory.Entity));
        TextField a = (TextField) ((EntityMetadata) MetadataDao.readMeta("F1", MetaCategory.Entity)).getItems().get(0);
        assertFalse(a.isMustInput());
        assertNull(a.getDefValue());
    }

    @Test
    void aFormWithoutMetadataFailsTheSaveAndKeepsNoRecord() {
        // No metadata exists for "nothing", so save fails with this message.
        OperationResult result = save(layout("nothing"));

        assertFalse(result.isSuccess());
        assertEquals("无法获取表单数据，请检查表单元数据是否正常。", result.getMessage());
        // The failed save leaves no bos_lightlayout record.
        assertTrue(ORM.select("bos_lightlayout", null).isEmpty());
    }
}
