/*
 * These tests check the delete operation of bos_lightlayout, using the layout, billRow and save
 * helpers of the save plug-in test. renamed stores a layout layer for a form that renames item C2
 * to "改名", and runtimeName reads C2's name from the master's runtime form. Deleting a layer
 * removes its form and entity metadata and rebuilds the runtime form without it. If one layer in a
 * batch has metadata built on it, the whole delete fails and nothing is removed.
 */
package kd.bos.form.plugin.lightlayout;

import static kd.bos.form.plugin.lightlayout.LightLayoutSaveServicePluginTest.billRow;
import static kd.bos.form.plugin.lightlayout.LightLayoutSaveServicePluginTest.layout;
import static kd.bos.form.plugin.lightlayout.LightLayoutSaveServicePluginTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.operation.OperationServiceHelper;

class LightLayoutDeleteServicePluginTest extends HostTest {
    /**
     * Returns the key as a string because MetadataDao reads by string id, while delete is given
     * Long keys.
     */
    private static String renamed(String number) {
        DynamicObject layout = layout(number);
        billRow(layout, "C2", "改名", false, "");
        save(layout);
        return String.valueOf(layout.getPkValue());
    }

    private static OperationResult delete(Object... pks) {
        return OperationServiceHelper.executeOperate("delete", "bos_lightlayout", pks, OperateOption.create());
    }

    private static String runtimeName(String formId) {
        return ((FormMetadata) MetadataDao.readRuntimeMeta(formId, MetaCategory.Form)).getItem("C2").getName().getLocaleValue();
    }

    @Test
    void deleteRemovesTheLayerAndRebuildsTheMastersRuntimeForm() {
        // Saves the base metadata; form F1's item C2 is named "乙" until a layer renames it.
        new Metas().save();
        String id = renamed("demo_bill");
        // The saved layer already shows in F1's runtime form.
        assertEquals("改名", runtimeName("F1"));

        assertTrue(delete(Long.valueOf(id)).isSuccess());

        // Both the form and the entity metadata of the layer are gone.
        assertNull(MetadataDao.readMeta(id, MetaCategory.Form));
        assertNull(MetadataDao.readMeta(id, MetaCategory.Entity));
        // The runtime form is rebuilt without the layer, so C2 has its base name again.
        assertEquals("乙", runtimeName("F1"));
        assertTrue(ORM.select("bos_lightlayout", null).isEmpty());
    }

    @Test
    void aLayerOthersBuildOnIsKeptAndTheWholeDeleteRollsBack() {
        new Metas().save();
        Metas layoutMeta = new Metas();
        // A second base form F2, numbered demo_layout, gets its own layer below.
        Metas.meta(layoutMeta.form, "F2", "demo_layout", "布局");
        new MetadataWriter("BillFormModel").save(new AbstractMetadata[] {layoutMeta.form});
        String first = renamed("demo_bill");
        String second = renamed("demo_layout");
        // The same form object is turned into X9, whose parent is the second layer and whose
        // master is F2, so metadata now builds on that layer.
        Metas.meta(layoutMeta.form, "X9", "isv_ext", "扩展");
        layoutMeta.form.setParentId(second);
        layoutMeta.form.setMasterId("F2");
        new MetadataWriter("BillFormModel").save(new AbstractMetadata[] {layoutMeta.form});

        // Both layers are deleted in one call; only the second has a dependent.
        OperationResult result = delete(Long.valueOf(first), Long.valueOf(second));

        assertFalse(result.isSuccess());
        assertEquals("元数据有依赖，删除失败。", result.getMessage());
        // The first layer survives too, since the whole delete rolls back.
        assertNotNull(MetadataDao.readMeta(first, MetaCategory.Form));
        // F1's runtime form still shows the first layer's rename.
        assertEquals("改名", runtimeName("F1"));
        assertEquals(2, ORM.select("bos_lightlayout", null).size());
    }
}
