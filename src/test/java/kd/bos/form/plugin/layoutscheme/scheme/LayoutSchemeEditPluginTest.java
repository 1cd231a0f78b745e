/*
 * These tests check the layout scheme edit form bos_newpageconfig for the demo sales order.
 * newScheme seeds a cloud, an app and the form, opens a new scheme and sets formnumber. That
 * choice fills the scheme number, the layout combo and the _d field control entry with one row per
 * form field. Saving keeps only rows that differ from the layout's values in fieldcontrolentry,
 * and reopening merges them back into the _d entry. column reads an entry's values as strings, and
 * locked reads the recorded setCellEnable calls.
 */
package kd.bos.form.plugin.layoutscheme.scheme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.bill.BillLayoutSchemeAssignEntity;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.ComboItem;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.datamanager.DataEntityCacheManager;

class LayoutSchemeEditPluginTest extends HostTest {
    /** A new layout scheme of the demo sales order (app sal of cloud scm), chosen by the user. */
    static FormView newScheme() {
        seed("bos_devportal_bizcloud", "id", "cloud1", "number", "scm");
        seed("bos_devportal_bizapp", "id", "app1", "number", "sal", "bizcloud_id", "cloud1");
        seed("bos_formmeta", "id", "demo_salorder", "number", "demo_salorder", "name", "销售订单", "bizappid", "app1");
        // A null key opens a new scheme rather than loading one.
        FormView view = open(scheme(null));
        view.getModel().setValue("formnumber", "demo_salorder");
        return view;
    }

    static BillShowParameter scheme(Object pk) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId("bos_newpageconfig");
        p.setPkId(pk);
        return p;
    }

    /**
     * Values go through String.valueOf, so booleans read "true" or "false" and an empty default
     * value reads "".
     */
    static List<String> column(IDataModel model, String entry, String field) {
        List<String> values = new ArrayList<>();
        for (DynamicObject row : model.getEntryEntity(entry)) {
            values.add(String.valueOf(row.get(field)));
        }
        return values;
    }

    /**
     * Each recorded call holds the field at index 1, the enabled flag at 2 and the row at 3. The
     * method is true if any call disabled that cell, even if a later call enabled it again.
     */
    static boolean locked(FormView view, String field, int row) {
        return view.recorded("setCellEnable").stream().anyMatch(a -> field.equals(a[1]) && Integer.valueOf(row).equals(a[3]) && Boolean.FALSE.equals(a[2]));
    }

    @Test
    void choosingAFormFillsNumberLayoutsAndTheFieldControlEntry() {
        FormView view = newScheme();
        IDataModel model = view.getModel();
        // The scheme number is the form number plus "_KD".
        assertEquals("demo_salorder_KD", model.getValue("number"));
        @SuppressWarnings("unchecked")
        List<ComboItem> items = (List<ComboItem>) view.recorded("setComboItems").get(view.recorded("setComboItems").size() - 1)[1];
        assertEquals(List.of("demo_salorder_pc", "demo_salorder_mob"), items.stream().map(ComboItem::getValue).toList());
        assertEquals("移动布局", items.get(1).getCaption().getLocaleValue());
        // The first layout is chosen by default and copied into layoutnumber.
        assertEquals("demo_salorder_pc", model.getValue("layoutnumber_d"));
        assertEquals("demo_salorder_pc", model.getValue("layoutnumber"));

        // Rows follow the form's fields: three header fields of demo_salorder, then qty from entry
        // billentry.
        assertEquals(List.of("billno", "org", "customer", "qty"), column(model, "fieldcontrolentry_d", "fieldkey_d"));
        assertEquals(List.of("demo_salorder", "demo_salorder", "demo_salorder", "billentry"), column(model, "fieldcontrolentry_d", "entityfieldkey_d"));
        assertEquals(List.of("单据编号", "销售组织", "客户", "数量"), column(model, "fieldcontrolentry_d", "fieldname_d"));
        // This column holds each field's type name.
        assertEquals(List.of("TextField", "OrgField", "BasedataField", "DecimalField"), column(model, "fieldcontrolentry_d", "defaultfuncparam_d"));
        assertEquals(List.of("true", "false", "false", "false"), column(model, "fieldcontrolentry_d", "mustinput_d"));
        assertEquals(List.of("true", "false", "false", "false"), column(model, "fieldcontrolentry_d", "submitenabled_d"));
        assertEquals(List.of("true", "true", "true", "false"), column(model, "fieldcontrolentry_d", "vinit_d"));
        assertEquals(List.of("true", "true", "true", "true"), column(model, "fieldcontrolentry_d", "vedit_d"));

        // Which cells are locked depends on the field. For example, must-input is locked for
        // billno in row 0 but not for customer in row 2, and vedit stays open for qty in row 3.
        assertTrue(locked(view, "fieldkey_d", 2));
        assertTrue(locked(view, "mustinput_d", 0));
        assertFalse(locked(view, "mustinput_d", 2));
        assertTrue(locked(view, "auditenabled_d", 0));
        assertTrue(locked(view, "defaultvalue_d", 1));
        assertTrue(locked(view, "vaudit_d", 3));
        assertFalse(locked(view, "vedit_d", 3));
    }

    @Test
    void anotherLayoutRebuildsTheEntryFromItsControlInfo() {
        FormView view = newScheme();
        // Picking the mobile layout copies it to layoutnumber and rebuilds the rows from that
        // layout, so qty becomes must-input.
        view.getModel().setValue("layoutnumber_d", "demo_salorder_mob");
        assertEquals("demo_salorder_mob", view.getModel().getValue("layoutnumber"));
        assertEquals(List.of("true", "false", "false", "true"), column(view.getModel(), "fieldcontrolentry_d", "mustinput_d"));
    }

    @Test
    void saveKeepsOnlyTheDifferencesAndReopeningMergesThem() {
        FormView view = newScheme();
        IDataModel model = view.getModel();
        // Three edits in rows 1 to 3; billno in row 0 is left as it was.
        model.setValue("mustinput_d", true, 2);
        model.setValue("editenabled_d", true, 1);
        model.setValue("vview_d", false, 3);
        view.invokeOperation("save");
        // Only the three edited rows are stored: org, customer and qty.
        assertEquals(List.of("org", "customer", "qty"), column(model, "fieldcontrolentry", "fieldkey"));
        // Stored rows carry full values, not just the edited column, e.g. org keeps mustinput
        // false.
        assertEquals(List.of("false", "true", "false"), column(model, "fieldcontrolentry", "mustinput"));
        assertEquals(List.of("true", "false", "false"), column(model, "fieldcontrolentry", "editenabled"));
        // Saving evicts the cached layout scheme assignments.
        assertTrue(DataEntityCacheManager.getRemoved().contains(BillLayoutSchemeAssignEntity.class.getName()));

        // Reopening by key merges the stored rows over the layout's values, so the edits reappear
        // in the _d entry.
        FormView reopened = open(scheme(model.getDataEntity().getPkValue()));
        IDataModel loaded = reopened.getModel();
        assertEquals(List.of("billno", "org", "customer", "qty"), column(loaded, "fieldcontrolentry_d", "fieldkey_d"));
        assertEquals(List.of("true", "false", "true", "false"), column(loaded, "fieldcontrolentry_d", "mustinput_d"));
        assertEquals(List.of("false", "true", "false", "false"), column(loaded, "fieldcontrolentry_d", "editenabled_d"));
        assertEquals(List.of("true", "true", "true", "false"), column(loaded, "fieldcontrolentry_d", "vview_d"));
        // The merge does not mark the loaded data as changed.
        assertFalse(loaded.getDataChanged());
        // A saved scheme locks its form choice, and new unlocks it.
        assertFalse(reopened.getEnableState("formnumber"));
        reopened.invokeOperation("new");
        assertTrue(reopened.getEnableState("formnumber"));
    }

    @Test
    void allocationOpensTheAssignFormForASavedEnabledScheme() {
        FormView view = newScheme();
        view.invokeOperation("allocation");
        // An unsaved scheme cannot be allocated and gets this tip.
        assertEquals("请保存界面方案之后再进行分配。", view.lastShown("showTipNotification"));
        view.invokeOperation("save");
        view.invokeOperation("allocation");
        FormShowParameter p = (FormShowParameter) view.lastShown("showForm");
        assertEquals("bos_selallocationty", p.getFormId());
        Map<String, Object> params = new HashMap<>(p.getCustomParams());
        // schemeName carries the scheme key as a string; it is removed so the remaining parameters
        // can be compared as one map.
        assertEquals(view.getModel().getDataEntity().getPkValue().toString(), params.remove("schemeName").toString());
        assertEquals(Map.of("appId", "app1", "mainOrg", "02", "formId", "demo_salorder", "cloudId", "cloud1"), params);

        // Disabled and reopened, allocation then shows an error and opens no form.
        view.invokeOperation("disable");
        FormView disabled = open(scheme(view.getModel().getDataEntity().getPkValue()));
        disabled.invokeOperation("allocation");
        assertEquals("该界面方案被禁用，请启用之后再进行分配。", disabled.lastShown("showErrorNotification"));
        assertNull(disabled.lastShown("showForm"));
        // By now the removed-cache log holds two entries.
        assertEquals(2, DataEntityCacheManager.getRemoved().size());
    }

    @Test
    void allocationNeedsAForm() {
        FormView view = open(scheme(null));
        view.invokeOperation("allocation");
        // With no form chosen, allocation reports this error.
        assertEquals("请选择业务对象。", view.lastShown("showErrorNotification"));
    }

    @Test
    void defaultValueEditorOpensForBaseDataFieldsAndFillsTheRow() {
        FormView view = newScheme();
        // Row 0 is billno, a text field, so clicking its default value opens nothing.
        view.getModel().setEntryCurrentRowIndex("fieldcontrolentry_d", 0);
        view.click("defaultvalue_d");
        assertNull(view.lastShown("showForm"));

        // Row 2 is customer, a base data field, so clicking opens the default value editor for it.
        view.getModel().setEntryCurrentRowIndex("fieldcontrolentry_d", 2);
        view.click("defaultvalue_d");
        FormShowParameter p = (FormShowParameter) view.lastShown("showForm");
        assertEquals("ide_defaultvalueedit", p.getFormId());
        assertEquals("true", p.getCustomParam("formLayoutScheme"));
        // The context describes the field: the form, the field type, the key and the base entity
        // bos_user.
        assertEquals(List.of(Map.of("FormId", "demo_salorder", "_Type_", "BasedataField", "Key", "customer", "BaseEntityId", "bos_user")),
                p.getCustomParam("context"));
        FormView editor = (FormView) view.getView(p.getPageId());
        // Data returned by the editor and then its close write the value into the current row
        // only.
        editor.returnDataToParent(Map.of("value", "u001"));
        editor.close();
        assertEquals(List.of("", "", "u001", ""), column(view.getModel(), "fieldcontrolentry_d", "defaultvalue_d"));
    }
}
