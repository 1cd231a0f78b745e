/*
 * Drives the bos_billtype edit form through the test host for bill form demo_bill, which has
 * layouts F1 and F2 and one print template. Each test opens the form new or on a stored record,
 * changes model values or clicks, and then reads back entry columns, combo items recorded by
 * setComboItems, cell locks recorded by setCellEnable, and the child views the form opened. The
 * static helpers are shared, and BillTypeControlEntryMobWidgetTest imports openNew and column.
 * forms must run before each test, because openNew looks up demo_bill's saved metadata.
 */
package kd.bos.form.plugin.billtype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.lightlayout.Metas;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.form.ParameterModel;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.BillTypeDifferentialHelper;

class BillTypeEdit_newTest extends HostTest {
    /**
     * Used both to open the page and to query saved bill types through ORM.
     */
    static final String FORM = "bos_billtype";

    /** demo_bill (F1: fields a, b must input, d with a designed default; mobile mob_a, mob_d) with a second layout F2, its form record and a print template. */
    @BeforeEach
    void forms() {
        new Metas().save();
        Metas layout = new Metas();
        // The first field of the first container is renamed so the layout test can see fieldname_d
        // change from 甲 to 布局甲 while b and d keep their names.
        Metas.meta(layout.form, "F2", "demo_layout", "演示布局");
        ((ContainerAp<?>) layout.root.getItems().get(0)).getItems().get(0).setName(new LocaleString("布局甲"));
        // F2 is written without mobile metadata, and the mobile combo then lists only the
        // placeholder 0 and F1.
        layout.root.setMobMeta(null);
        new MetadataWriter("BillFormModel").save(new AbstractMetadata[] {layout.form});
        seed("bos_formmeta", "id", "demo_bill", "number", "demo_bill", "name", new LocaleString("演示单"));
        // The print record points back to demo_bill through basedatafield_id with modeltype
        // PrintModel, and it is the one defprinttemplate item the first test expects.
        seed("bos_formmeta", "id", "demo_print", "number", "demo_print", "name", new LocaleString("演示单打印"), "modeltype", "PrintModel",
                "basedatafield_id", "demo_bill");
    }

    /**
     * billformid goes in as a custom parameter that the form consumes; the first test finds it
     * null afterwards.
     */
    static FormView openNew() {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(FORM);
        parameter.setCustomParam("billformid", "demo_bill");
        return open(parameter);
    }

    /**
     * Opens a stored bill type in edit status; with copy set, iscopy makes the form show it as a
     * copy that keeps the stored rows but gets a fresh number.
     */
    static FormView openRecord(Object pk, boolean copy) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(FORM);
        parameter.setPkId(pk);
        parameter.setBillStatus(BillOperationStatus.EDIT);
        if (copy) {
            parameter.setCustomParam("iscopy", true);
        }
        return open(parameter);
    }

    @SuppressWarnings("unchecked")
    static List<String> items(FormView view, String key) {
        List<String> items = new ArrayList<>();
        for (Object[] call : view.recorded("setComboItems")) {
            if (key.equals(call[0])) {
                items = ((List<ComboItem>) call[1]).stream().map(i -> i.getValue() + ":" + i.getCaption()).collect(Collectors.toList());
            }
        }
        return items;
    }

    /**
     * Reads one field from every row of an entry as strings, so boolean cells come back as "true"
     * or "false" and compare directly with string lists.
     */
    static List<String> column(FormView view, String entry, String field) {
        return view.getModel().getEntryEntity(entry).stream().map(r -> r.getString(field)).collect(Collectors.toList());
    }

    /**
     * Argument 1 of a setCellEnable call is the field key and argument 3 the row; rows are
     * de-duplicated and sorted, and any call counts whatever it sets the cell to.
     */
    static List<Integer> lockedRows(FormView view, String field) {
        return view.recorded("setCellEnable").stream().filter(c -> field.equals(c[1])).map(c -> (Integer) c[3]).distinct().sorted()
                .collect(Collectors.toList());
    }

    /**
     * Resolves the page id of the last form opened by showForm to its live view in the current
     * session, so a test can answer as that child would.
     */
    static FormView child(FormView view) {
        return (FormView) SessionManager.getCurrent().getView(((FormShowParameter) view.lastShown("showForm")).getPageId());
    }

    /**
     * The form keeps the embedded parameter page's id in its page cache under parameterPageId.
     */
    static FormView parameterPage(FormView view) {
        return (FormView) SessionManager.getCurrent().getView(view.getPageCache().get("parameterPageId"));
    }

    @Test
    void aNewBillTypeOfABillFormShowsItsLayoutFieldsParametersAndPrintTemplates() {
        FormView view = openNew();

        // The number is derived from the bill form's number plus _BT.
        assertEquals("demo_bill_BT", view.getModel().getValue("number"));
        assertNull(view.getFormShowParameter().getCustomParam("billformid"));
        assertEquals(Arrays.asList("F1:演示单", "F2:演示布局"), items(view, "layoutsolution"));
        assertEquals("F1", view.getModel().getValue("layoutsolution"));
        assertEquals(Arrays.asList("a", "b", "d"), column(view, "fieldcontrolentry_d", "fieldkey_d"));
        assertEquals(Arrays.asList("甲", "乙", "丁"), column(view, "fieldcontrolentry_d", "fieldname_d"));
        // defaultfuncparam_d carries each row's field type.
        assertEquals(Arrays.asList("TextField", "TextField", "DateTimeField"), column(view, "fieldcontrolentry_d", "defaultfuncparam_d"));
        assertEquals(Arrays.asList("false", "true", "false"), column(view, "fieldcontrolentry_d", "mustinput_d"));
        // Only row 1, field b, which the layout makes must-input, gets setCellEnable calls on
        // mustinput_d.
        assertEquals(Arrays.asList(1), lockedRows(view, "mustinput_d"));
        assertEquals(Arrays.asList("demo_print:演示单打印"), items(view, "defprinttemplate"));
        assertEquals(Arrays.asList("0:请选择", "F1:演示单手机"), items(view, "mob_layoutsolution"));
        // The mobile entry stays empty until a mobile layout is chosen.
        assertTrue(column(view, "mob_fieldcontrolentry_d", "mob_fieldkey_d").isEmpty());
        assertEquals("demo_billtypepara", parameterPage(view).getFormShowParameter().getFormId());
        assertEquals(Boolean.TRUE, view.getVisibleState("parametercontainor"));
    }

    @Test
    void changingTheLayoutTheMobileLayoutOrTheBillFormRedrawsThePage() {
        FormView view = openNew();
        // Hiding row 0 first proves that switching the layout rebuilds the rows, since vview_d is
        // back to true under F2.
        view.getModel().setValue("vview_d", false, 0);

        view.getModel().setValue("layoutsolution", "F2");
        assertEquals("true", column(view, "fieldcontrolentry_d", "vview_d").get(0));
        assertEquals(Arrays.asList("布局甲", "乙", "丁"), column(view, "fieldcontrolentry_d", "fieldname_d"));
        view.getModel().setValue("mob_layoutsolution", "F1");
        assertEquals(Arrays.asList("mob_a", "mob_d"), column(view, "mob_fieldcontrolentry_d", "mob_fieldkey_d"));
        // mob_entityfieldkey_d links each mobile row to its PC field, pairing mob_a and mob_d with
        // a and d.
        assertEquals(Arrays.asList("a", "d"), column(view, "mob_fieldcontrolentry_d", "mob_entityfieldkey_d"));

        // other_bill copies the demo metadata under F5 with b no longer must-input, so after the
        // switch every mustinput_d is false and the number follows the new bill form.
        Metas other = new Metas();
        Metas.meta(other.form, "F5", "other_bill", "其他单");
        other.form.setEntityId("F5");
        other.b.setMustInput(false);
        Metas.meta(other.entity, "F5", "other_bill", "其他单");
        other.save();
        seed("bos_formmeta", "id", "other_bill", "number", "other_bill");
        view.getModel().setValue("billformid", "other_bill");
        assertEquals("other_bill_BT", view.getModel().getValue("number"));
        assertEquals(Arrays.asList("false", "false", "false"), column(view, "fieldcontrolentry_d", "mustinput_d"));
        // Changing the bill form also clears the mobile rows.
        assertTrue(column(view, "mob_fieldcontrolentry_d", "mob_fieldkey_d").isEmpty());
    }

    @Test
    void saveKeepsOnlyTheRowsThatDifferFromTheLayout() {
        FormView view = openNew();
        // Only PC row a and mobile row mob_d differ from their layout, and save keeps exactly
        // those rows.
        view.getModel().setValue("mustinput_d", true, 0);
        view.getModel().setValue("mob_layoutsolution", "F1");
        view.getModel().setValue("mob_vview_d", false, 1);

        view.invokeOperation("save");

        DynamicObject saved = ORM.create().queryOne(FORM, view.getModel().getDataEntity().getPkValue());
        assertEquals(Arrays.asList("a"), saved.getDynamicObjectCollection("fieldcontrolentry").stream().map(r -> r.getString("fieldkey"))
                .collect(Collectors.toList()));
        assertTrue(saved.getDynamicObjectCollection("fieldcontrolentry").get(0).getBoolean("mustinput"));
        DynamicObject mob = saved.getDynamicObjectCollection("mob_fieldcontrolentry").get(0);
        // The stored mobile row carries mob_vinit true alongside the hidden flag, though the test
        // set only mob_vview.
        assertEquals("mob_d:false:true", mob.getString("mob_fieldkey") + ":" + mob.getBoolean("mob_vview") + ":" + mob.getBoolean("mob_vinit"));
    }

    @Test
    void aSecondDefaultOrAFailedParameterCheckStopsTheSave() {
        // demo_bill already has a default bill type, so a second default is refused with a tip and
        // the table keeps only the seeded record.
        seed(FORM, "number", "demo_bill_BT1", "billformid_id", "demo_bill", "isdefault", true);
        FormView view = openNew();
        view.getModel().setValue("isdefault", true);

        view.invokeOperation("save");
        assertEquals("一个单据实体只能有一个默认单据类型。", view.lastShown("showTipNotification"));
        assertEquals(1, ORM.select(FORM, null).size());

        view.getModel().setValue("isdefault", false);
        // With the default flag cleared, the parameter page's negative maxcount fails its check
        // during save, and the error escapes invokeOperation as a KDBizException rather than a
        // tip.
        parameterPage(view).getModel().setValue("maxcount", -1);
        KDBizException e = assertThrows(KDBizException.class, () -> view.invokeOperation("save"));
        assertEquals("数量不能为负数", e.getMessage());
    }

    @Test
    void afterSaveTheParametersAreSavedForTheBillTypeAndStatusChangesLockThem() {
        FormView view = openNew();
        view.getModel().setValue("mustinput_d", true, 0);
        view.invokeOperation("save");
        Object pk = view.getModel().getDataEntity().getPkValue();
        FormView parameters = parameterPage(view);
        ParameterModel model = (ParameterModel) parameters.getModel();
        // After save, the parameter model is bound to the bill form and to the new bill type's
        // primary key, and the parameter page ran its own parametersave.
        assertEquals(Arrays.asList("demo_bill", pk), Arrays.asList(model.getBindFormId(), model.getBindBillTypeId()));
        assertEquals("parametersave", parameters.lastShown("invokeOperation"));

        // Submit puts the parameter page in view status, and audit stores the differential control
        // info, here only field a, the one changed row.
        view.invokeOperation("submit");
        assertEquals(OperationStatus.VIEW, parameters.lastShown("setStatus"));
        view.invokeOperation("audit");
        assertEquals(BillOperationStatus.AUDIT, ((BaseShowParameter) view.getFormShowParameter()).getBillStatus());
        assertEquals(Arrays.asList("a"), BillTypeDifferentialHelper.getStoredDifferentialControlInfos((Long) pk).stream()
                .map(i -> i.getFieldKey()).collect(Collectors.toList()));
        // Counting setCellEnable calls before unaudit shows that unaudit makes further cell calls
        // as it returns the parameters to edit.
        int locks = view.recorded("setCellEnable").size();
        view.invokeOperation("unaudit");
        assertEquals(OperationStatus.EDIT, parameters.lastShown("setStatus"));
        assertTrue(view.recorded("setCellEnable").size() > locks);
    }

    @Test
    void aDesignedDefaultIsEditedInTheDefaultValueForm() {
        FormView view = openNew();
        // Row 0 (a) opens no ide_defaultvalueedit editor, while row 2 (d, which has a designed
        // default) does.
        view.getModel().setEntryCurrentRowIndex("fieldcontrolentry_d", 0);
        view.click("defaultvalue_d");
        assertTrue(view.recorded("showForm").stream().noneMatch(c -> "ide_defaultvalueedit".equals(((FormShowParameter) c[0]).getFormId())));

        view.getModel().setEntryCurrentRowIndex("fieldcontrolentry_d", 2);
        view.click("defaultvalue_d");
        FormShowParameter editor = (FormShowParameter) view.lastShown("showForm");
        assertEquals("ide_defaultvalueedit", editor.getFormId());
        // The editor's context is a list whose first map carries the field type, the field key and
        // the bill form id.
        Map<?, ?> context = (Map<?, ?>) ((List<?>) editor.getCustomParam("context")).get(0);
        assertEquals(Arrays.asList("DateTimeField", "d", "demo_bill"), Arrays.asList(context.get("_Type_"), context.get("Key"), context.get("FormId")));
        // The child returns a value map and closes, and its value lands in the row that was
        // current when the editor opened.
        child(view).returnDataToParent(Collections.singletonMap("value", "today"));
        child(view).close();
        assertEquals("today", view.getModel().getValue("defaultvalue_d", 2));

        view.getModel().setValue("mob_layoutsolution", "F1");
        view.getModel().setEntryCurrentRowIndex("mob_fieldcontrolentry_d", 1);
        view.click("mob_defaultvalue_d");
        // For a mobile row the editor is opened with formLayoutScheme set to the string true.
        assertEquals("true", ((FormShowParameter) view.lastShown("showForm")).getCustomParam("formLayoutScheme"));
        child(view).returnDataToParent(Collections.singletonMap("value", "tomorrow"));
        child(view).close();
        assertEquals("tomorrow", view.getModel().getValue("mob_defaultvalue_d", 1));
    }

    @Test
    void templatesAreFilteredByTheBillFormAndAViewHidesNewAndSubmit() {
        FormView view = openNew();
        ((BasedataEdit) view.getControl("importtpl")).f7Click();
        // The F7 lookup for importtpl is filtered to templates whose bizobject is the current bill
        // form.
        ListShowParameter lookup = (ListShowParameter) view.lastShown("showForm");
        assertEquals("bizobject = 'demo_bill'", lookup.getListFilterParameter().getQFilters().get(0).toString());

        // A bill type opened in view status hides the new and submit toolbar items.
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(FORM);
        parameter.setStatus(OperationStatus.VIEW);
        FormView viewOnly = open(parameter);
        assertEquals(Boolean.FALSE, viewOnly.getVisibleState("bar_submit"));
        assertEquals(Boolean.FALSE, viewOnly.getVisibleState("bar_new"));
    }

    @Test
    void aStoredBillTypeAndItsCopyShowTheStoredDifferences() {
        // The stored record has one PC row for a (must input, vinit, default x) and one mobile row
        // for mob_a; all other settings come from layout F1.
        DynamicObject billType = seed(FORM, "number", "demo_bill_X", "billformid_id", "demo_bill", "layoutsolution", "F1", "mob_layoutsolution", "F1");
        DynamicObject row = billType.getDynamicObjectCollection("fieldcontrolentry").addNew();
        row.set("fieldkey", "a");
        row.set("mustinput", true);
        row.set("vinit", true);
        row.set("defaultvalue", "x");
        DynamicObject mob = billType.getDynamicObjectCollection("mob_fieldcontrolentry").addNew();
        mob.set("mob_fieldkey", "mob_a");
        mob.set("mob_mustinput", true);
        ORM.save(billType);

        // A plain edit and a copy both show the stored rows over the layout, with unstored flags
        // such as vnew_d false; only the number differs, since a copy gets a new generated one.
        for (boolean copy : new boolean[] {false, true}) {
            FormView view = openRecord(billType.getPkValue(), copy);
            assertEquals(Arrays.asList("true", "x"), Arrays.asList(column(view, "fieldcontrolentry_d", "mustinput_d").get(0),
                    column(view, "fieldcontrolentry_d", "defaultvalue_d").get(0)));
            assertEquals(Arrays.asList("false", "true"), Arrays.asList(column(view, "fieldcontrolentry_d", "vnew_d").get(0),
                    column(view, "fieldcontrolentry_d", "vinit_d").get(0)));
            assertEquals("true", column(view, "mob_fieldcontrolentry_d", "mob_mustinput_d").get(0));
            assertEquals(copy ? "demo_bill_BT" : "demo_bill_X", view.getModel().getValue("number"));
        }
    }
}
