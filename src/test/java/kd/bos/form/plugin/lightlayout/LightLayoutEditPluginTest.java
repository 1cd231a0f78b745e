/*
 * Exercises the light-layout editor page (form bos_lightlayout) by opening it against the
 * demo_bill design built by Metas. Each run reads back entry rows, recorded client calls and saved
 * metadata. The @BeforeEach method saves a fresh design with a second panel. Several tests first
 * store a light-layout record through LightLayoutSaveServicePluginTest's static helpers, so the
 * editor opens over a saved layer. Assertions compare whole columns of billentry and listentry in
 * row order, so the order in which the editor fills rows is part of what is checked.
 */
package kd.bos.form.plugin.lightlayout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ListboxItem;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.form.control.TreeView;
import kd.bos.form.field.ComboItem;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.ext.form.control.Listbox;
import kd.bos.orm.ORM;

class LightLayoutEditPluginTest extends HostTest {
    /**
     * Rebuilt before each test; holds the demo_bill design that form() extends and saves.
     */
    private Metas metas;

    /** demo_bill with a second panel P2 (field e, C4) and list column a shown by default. */
    @BeforeEach
    void form() {
        metas = new Metas();
        ContainerAp<?> p2 = Metas.container("P2", "more", "更多");
        // Panel P2 gets one text field e as control C4; it is the only control of P2, so clicking
        // P2 later lists just e.
        p2.getItems().add(Metas.fieldAp("C4", "e", "戊", Metas.field("E4", "e", false), 1));
        // The field is also added to the entity, read back from the FieldAp just added, so the
        // saved entity and the P2 control share one field object.
        metas.entity.getItems().add(((kd.bos.metadata.form.control.FieldAp) p2.getItems().get(0)).getField());
        metas.root.getItems().add(p2);
        // LC1 is narrowed to the single state "default" while LC2 keeps every state from
        // Metas.ALL; the listviinit column in the opening test depends on this difference.
        metas.list.getItem("LC1").setVisible("default");
        metas.save();
    }

    /**
     * The target form's number travels as custom param "formid"; an unknown number such as
     * "nothing" leads to the metadata error checked below.
     */
    static FormView openEditor(String formId) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("bos_lightlayout");
        parameter.setCustomParam("formid", formId);
        return open(parameter);
    }

    /**
     * Reads one field of every row of an entry in row order as strings, so boolean columns come
     * back as "true" or "false".
     */
    static List<String> column(FormView view, String entry, String field) {
        return view.getModel().getEntryEntity(entry).stream().map(r -> r.getString(field)).collect(Collectors.toList());
    }

    @Test
    void openingShowsTheFormsContainersFieldsAndListColumns() {
        FormView view = openEditor("demo_bill");

        assertEquals(Arrays.asList("demo_bill", "演示单", "BillFormModel"),
                Arrays.asList(view.getModel().getValue("number"), view.getModel().getValue("name").toString(), view.getModel().getValue("type")));
        @SuppressWarnings("unchecked")
        List<TreeNode> nodes = (List<TreeNode>) view.recorded("addNodes").get(0)[1];
        assertEquals(Arrays.asList("P1:基本信息", "P2:更多"), nodes.stream().map(n -> n.getId() + ":" + n.getText()).collect(Collectors.toList()));
        // Only P1's fields appear because the first node is loaded on open; d is a date field but
        // is listed like the text fields.
        assertEquals(Arrays.asList("a", "b", "d"), column(view, "billentry", "fieldkey"));
        assertEquals(Arrays.asList("C1", "C2", "C3"), column(view, "billentry", "controlid"));
        assertEquals(Arrays.asList("E1", "E2", "E3"), column(view, "billentry", "fieldid"));
        // b is the only field created with mustInput true in Metas.
        assertEquals(Arrays.asList("false", "true", "false"), column(view, "billentry", "fieldmustinput"));
        assertEquals(Arrays.asList("true", "true", "true"), column(view, "billentry", "viview"));
        // Only a and b have list columns (LC1, LC2); d has none.
        assertEquals(Arrays.asList("a", "b"), column(view, "listentry", "listkey"));
        assertEquals(Arrays.asList("true", "false"), column(view, "listentry", "listviinit"));
        // Filling the entries on open must leave the model unchanged, or closing would prompt to
        // save.
        assertFalse(view.getModel().getDataChanged());
    }

    @SuppressWarnings("unchecked")
    @Test
    void openingOffersTheTabsAndLayoutTypesAndWarnsOfANewerExtension() {
        FormView view = openEditor("demo_bill");
        // The listbox offers one item per tab, bill then list.
        assertEquals(Arrays.asList("tabbill", "tablist"), ((List<ListboxItem>) view.recorded("addItems").get(0)[1]).stream().map(ListboxItem::getId).collect(Collectors.toList()));
        assertEquals(Arrays.asList("pc", "mobile"), ((List<ComboItem>) view.recorded("setComboItems").get(0)[1]).stream().map(ComboItem::getValue)
                .collect(Collectors.toList()));
        // With no extension saved yet, no warning is shown.
        assertTrue(view.recorded("showErrorNotification").isEmpty());

        // Saving a layout first creates the platform layer over F1; the next steps then save a
        // further extension X9 whose parent and master are F1.
        DynamicObject layout = LightLayoutSaveServicePluginTest.layout("demo_bill");
        LightLayoutSaveServicePluginTest.save(layout);
        FormMetadata ext = (FormMetadata) MetadataDao.readMeta("F1", MetaCategory.Form);
        Metas.meta(ext, "X9", "isv_ext", "扩展");
        ext.setMasterId("F1");
        ext.setParentId("F1");
        ext.setDevType("2");
        ext.setInheritPath("F1");
        new kd.bos.metadata.dao.MetadataWriter("BillFormModel").save(new kd.bos.metadata.AbstractMetadata[] {ext});
        // A fresh editor over the same form now reports the newer extension with this exact
        // message.
        assertEquals("当前元数据存在新扩展，可能与轻量级扩展冲突，请删除轻量级扩展数据，重新扩展。", openEditor("demo_bill").lastShown("showErrorNotification"));
    }

    @Test
    void aFormWithoutMetadataGetsAnErrorBeforeThePageFails() {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("bos_lightlayout");
        parameter.setCustomParam("formid", "nothing");
        // The editor shows its error and opening then fails with a NullPointerException.
        assertThrows(NullPointerException.class, () -> open(parameter));
        // The failed view is still registered in the session under the parameter's page id, so its
        // notification can be read afterwards.
        FormView view = (FormView) SessionManager.getCurrent().getView(parameter.getPageId());
        assertEquals("参数错误，无法读取元数据。", view.lastShown("showErrorNotification"));
    }

    @Test
    void theSavedLightLayerGivesLocksAndVisibilityOnTheFirstLoadOfANode() {
        DynamicObject layout = LightLayoutSaveServicePluginTest.layout("demo_bill");
        // The saved row names only C2; it locks b for "new" and makes it visible only in "init".
        DynamicObject b = LightLayoutSaveServicePluginTest.billRow(layout, "C2", "乙", true, "");
        b.set("locknew_s", true);
        b.set("viinit_s", true);
        LightLayoutSaveServicePluginTest.save(layout);

        FormView view = openEditor("demo_bill");

        // Only b picks up the saved lock; rows with no saved line keep the design values.
        assertEquals(Arrays.asList("false", "true", "false"), column(view, "billentry", "locknew"));
        // b's saved visibility lacks "view", so viview turns false for it alone.
        assertEquals(Arrays.asList("true", "false", "true"), column(view, "billentry", "viview"));
    }

    @Test
    void switchingNodesAndLayoutTypesKeepsTheEditsOfEachGroup() {
        FormView view = openEditor("demo_bill");
        // The edit to row 0 must survive the node and layout switches below.
        view.getModel().setValue("fielddspname", "甲甲", 0);
        TreeView tree = view.getControl("treeviewap");

        // Clicking P2 replaces billentry with P2's fields, while P1's three rows are parked in
        // billentry_s, each tagged with its node id.
        tree.treeNodeClick("", "P2");
        assertEquals(Arrays.asList("e"), column(view, "billentry", "fieldkey"));
        assertEquals(Arrays.asList("P1", "P1", "P1"), column(view, "billentry_s", "treenodeid"));
        // Returning to P1 restores its rows from billentry_s, including the unsaved edit.
        tree.treeNodeClick("", "P1");
        assertEquals(Arrays.asList("甲甲", "乙", "丁"), column(view, "billentry", "fielddspname"));

        // Switching to mobile lists the mobile controls mob_a and mob_d. The list entry empties,
        // and the two pc list rows are kept in listentry_s.
        view.getModel().setValue("layouttype_d", "mobile");
        assertEquals(Arrays.asList("mob_a", "mob_d"), column(view, "billentry", "fieldkey"));
        assertTrue(column(view, "listentry", "listkey").isEmpty());
        assertEquals(Arrays.asList("pc", "pc"), column(view, "listentry_s", "listlayouttype_s"));
        // Switching back to pc brings the earlier edit back, so each layout type keeps its own
        // group of rows.
        view.getModel().setValue("layouttype_d", "pc");
        assertEquals("甲甲", column(view, "billentry", "fielddspname").get(0));
    }

    @Test
    void aDesignedDefaultIsEditedInTheDefaultValueForm() {
        FormView view = openEditor("demo_bill");
        // Row 0 is text field a, which has no designed default, so clicking its default opens no
        // form.
        view.getModel().setEntryCurrentRowIndex("billentry", 0);
        view.click("fielddefvalue");
        assertTrue(view.recorded("showForm").isEmpty());

        // Row 2 is date field d, the only field Metas gives a default value type, so the click
        // opens the default value editor.
        view.getModel().setEntryCurrentRowIndex("billentry", 2);
        view.click("fielddefvalue");
        FormShowParameter editor = (FormShowParameter) view.lastShown("showForm");
        // The "context" param is a list whose first element is a map describing the field.
        Map<?, ?> context = (Map<?, ?>) ((List<?>) editor.getCustomParam("context")).get(0);
        assertEquals(Arrays.asList("ide_defaultvalueedit", "DateTimeField", "d", "demo_bill", "DefValueDesign"), Arrays.asList(editor.getFormId(),
                context.get("_Type_"), context.get("Key"), context.get("FormId"), editor.getCustomParam("propertyName")));
        FormView child = (FormView) SessionManager.getCurrent().getView(editor.getPageId());
        // The child returns a value map; its FuncParameter name becomes the displayed default, and
        // the whole map is kept as JSON in fielddefvaluedesign.
        child.returnDataToParent(Collections.singletonMap("value", Map.of("FuncType", "now", "FuncParameter", "{\"name\":\"今天\"}")));
        child.close();
        assertEquals("今天", view.getModel().getValue("fielddefvalue", 2));
        assertTrue(view.getModel().getValue("fielddefvaluedesign", 2).toString().contains("\"FuncType\":\"now\""));
    }

    @Test
    void rowsMoveInTheEntryOfTheCurrentTab() {
        FormView view = openEditor("demo_bill");
        ((kd.bos.form.control.AbstractGrid) view.getControl("billentry")).selectRows(new int[] {2}, 2);
        // Moving the selected row 2 to the top turns a,b,d into d,a,b.
        view.itemClick("billtool", "listentrytop");
        assertEquals(Arrays.asList("d", "a", "b"), column(view, "billentry", "fieldkey"));
        ((kd.bos.form.control.AbstractGrid) view.getControl("billentry")).selectRows(new int[] {0}, 0);
        // Row 0, now d, moves down one place, giving a,d,b.
        view.itemClick("billtool", "btnmovedown");
        assertEquals(Arrays.asList("a", "d", "b"), column(view, "billentry", "fieldkey"));

        ((Listbox) view.getControl("listboxap")).click("tablist");
        // Clicking the list item in the listbox activates the tab of the same key.
        assertEquals("tablist", view.recorded("activeTab").get(0)[1]);
        ((Tab) view.getControl("tabap")).selectTab("tablist");
        ((kd.bos.form.control.AbstractGrid) view.getControl("listentry")).selectRows(new int[] {1}, 1);
        // With the list tab selected, the list toolbar acts on listentry; row 1 (b) moves above a.
        view.itemClick("listtool", "btnmoveup");
        assertEquals(Arrays.asList("b", "a"), column(view, "listentry", "listkey"));
        ((kd.bos.form.control.AbstractGrid) view.getControl("listentry")).selectRows(new int[] {0}, 0);
        // Row 0 (b) moved to the bottom restores a,b.
        view.itemClick("listtool", "listentrybottom");
        assertEquals(Arrays.asList("a", "b"), column(view, "listentry", "listkey"));
    }

    @Test
    void saveStoresTheEntriesWritesTheLayerAndRebuildsThePage() {
        FormView view = openEditor("demo_bill");
        // Two edits, one per entry, both reach the saved layer.
        view.getModel().setValue("fielddspname", "乙乙", 1);
        view.getModel().setValue("listdspname", "甲列", 0);

        view.invokeOperation("save");

        String id = String.valueOf(view.getModel().getDataEntity().getPkValue());
        // The layer is written under the layout record's own primary key.
        FormMetadata saved = (FormMetadata) MetadataDao.readMeta(id, MetaCategory.Form);
        assertEquals("乙乙", saved.getItem("C2").getName().getLocaleValue());
        assertEquals("甲列", ((kd.bos.metadata.form.BillFormAp) saved.getRootAp()).getListMeta().getItem("LC1").getName().getLocaleValue());
        // All three P1 rows are stored in billentry_s, not only the edited one.
        assertEquals(3, ORM.create().queryOne("bos_lightlayout", Long.valueOf(id)).getDynamicObjectCollection("billentry_s").size());
        // After save the page is rebuilt from the stored rows and is no longer dirty.
        assertEquals("乙乙", column(view, "billentry", "fielddspname").get(1));
        assertFalse(view.getModel().getDataChanged());

        // saveandpreview runs save again before opening the demo_bill preview, so two "save"
        // operations are recorded in all.
        view.invokeOperation("saveandpreview");
        FormShowParameter preview = (FormShowParameter) view.lastShown("showForm");
        assertEquals(Arrays.asList("demo_bill", "预览"), Arrays.asList(preview.getFormId(), preview.getCaption()));
        assertTrue(view.recorded("invokeOperation").stream().filter(c -> "save".equals(c[0])).count() == 2);
    }
}
