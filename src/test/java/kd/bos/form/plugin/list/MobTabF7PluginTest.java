/*
 * Tests the mobile tabbed lookup list: how selecting and clearing rows drive the count label, the
 * confirm button and the selected panel, how the panel opens the selected-rows form, how searching
 * hides the frequent panel, and how picking another bill type on a mobile bill reopens the bill in
 * that type's layout after a confirm. Two group records are seeded before each test, and the
 * second's key is kept for the view-permission case.
 */
package kd.bos.form.plugin.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.MessageBoxResult;
import kd.bos.mservice.sysparam.SystemParamService;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.entity.SelectedDisplayField;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.list.MobileListShowParameter;
import kd.bos.list.MulBdPermUtil;
import kd.bos.mvc.list.MobileListView;

class MobTabF7PluginTest extends HostTest {
    private Object g2;

    @BeforeEach
    void records() {
        // Only the row is needed here, so the first key is not kept.
        seed("tst_f7group", "number", "G1", "name", "Group one").getPkValue();
        g2 = seed("tst_f7group", "number", "G2", "name", "Group two").getPkValue();
    }

    /**
     * Static so the selected-rows test can reuse it; the name and number fields set the main and
     * second text of selected items.
     */
    static MobileListView openF7(boolean multi, boolean mustInput, boolean frequent) {
        MobileListShowParameter parameter = new MobileListShowParameter();
        parameter.setFormId("bos_moblisttabf7");
        parameter.setBillFormId("tst_f7group");
        parameter.setLookUp(true);
        parameter.setMultiSelect(multi);
        parameter.setMustInput(mustInput);
        parameter.setShowFrequent(frequent);
        SelectedDisplayField display = new SelectedDisplayField();
        display.setMainField("name");
        display.setSecondField("number");
        parameter.setSelectedDisplayField(display);
        return (MobileListView) open(parameter);
    }

    private static String count(MobileListView list) {
        // The label holds the selected count as text, so no selection reads "0".
        return ((Label) list.getControl("lbsel")).getText();
    }

    @Test
    void selectingRowsEnablesConfirmAndTheSelectedPanel() {
        MobileListView list = openF7(true, true, false);
        // With multi-select and a required value, clear is hidden and confirm stays disabled until
        // a row is picked.
        assertEquals(Boolean.FALSE, list.getVisibleState("flexclear"));
        assertEquals(Boolean.FALSE, list.getEnableState("confirm"));
        assertEquals(Boolean.FALSE, list.getEnableState("flexpanelap1"));
        assertEquals("0", count(list));

        list.clickRow(0);
        assertEquals(Boolean.TRUE, list.getEnableState("confirm"));
        assertEquals(Boolean.TRUE, list.getEnableState("flexpanelap1"));
        // one row and no required value: confirm at once, the clear panel shown
        MobileListView single = openF7(false, false, false);
        // Single-select with no required value can confirm with nothing picked, and flexclear gets
        // no visibility call.
        assertEquals(Boolean.TRUE, single.getEnableState("confirm"));
        assertEquals(null, single.getVisibleState("flexclear"));
    }

    @Test
    void theSelectedPanelOpensTheSelectedRows() {
        MobileListView list = openF7(true, true, false);
        list.clickRow(1);
        // The panel click shows a modal form whose params carry this list's page id, multi-select
        // flag and display field.
        list.click("flexpanelap1");
        FormShowParameter shown = (FormShowParameter) list.lastShown("showForm");
        assertEquals("bos_moblisttabf7selected", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals(list.getPageId(), shown.getCustomParam("pageId"));
        assertEquals(Boolean.TRUE, shown.getCustomParam("isMultiSelect"));
        assertEquals("name", ((Map<?, ?>) shown.getCustomParam("selectedDisplayField")).get("mainField"));
    }

    @Test
    void clearingKeepsOnlyTheRowsTheUserMayNotSee() {
        MobileListView list = openF7(true, true, false);
        list.clickRow(0);
        // With no restriction, clear drops every selection, resets the count and disables confirm
        // and the panel.
        list.click("lblclear");
        assertTrue(list.getSelectedRows().isEmpty());
        assertEquals("0", count(list));
        assertEquals(Boolean.FALSE, list.getEnableState("confirm"));
        assertEquals(Boolean.FALSE, list.getEnableState("flexpanelap1"));

        MobileListView fromForm = openF7(true, false, false);
        // Opened from a mobile form, rows the user may not view survive a clear: g2 is listed as
        // not viewable, so only g2 stays selected and the count reads 1.
        fromForm.getFormShowParameter().setCustomParam("originFormId", "tst_f7group_mob");
        MulBdPermUtil.getNoViewPks().add(g2.toString());
        fromForm.clickRow(0);
        fromForm.clickRow(1);
        fromForm.click("lblclear");
        assertEquals(List.of(g2), fromForm.getSelectedRows().stream().map(r -> r.getPrimaryKeyValue()).toList());
        assertEquals("1", count(fromForm));
        // The origin form id ends up as tst_f7group, without its _mob ending.
        assertEquals("tst_f7group", fromForm.getFormShowParameter().getCustomParam("originFormId"));
    }

    @Test
    void clearingASingleChoiceReturnsNothing() {
        MobileListView list = openF7(false, false, false);
        // The row goes straight into the selection without a click.
        list.getSelectedRows().add(list.getListRows().get(0));
        // On single-select the second clear control closes the list with an empty list as its
        // return data.
        list.click("lblclear1");
        assertTrue(list.isClosed());
        assertTrue(((List<?>) list.getReturnData()).isEmpty());
        assertEquals(Boolean.FALSE, list.getEnableState("flexpanelap1"));
    }

    @Test
    void theFrequentPanelHidesWhileSearching() {
        MobileListView list = openF7(true, false, true);
        // Index 1 of a recorded call is the method name, index 2 its argument array.
        Object[] call = list.recorded("invokeControlMethod").get(0);
        assertEquals("showFrequentPanel", call[1]);
        assertEquals(Map.of("type", "tst_f7group", "isMulti", true), ((Object[]) call[2])[0]);

        // Search text resends the map with show false; empty text resends it without show, as on
        // open.
        list.searchTextChange("G");
        Object[] after = list.recorded("invokeControlMethod").get(1);
        assertEquals(Map.of("type", "tst_f7group", "isMulti", true, "show", false), ((Object[]) after[2])[0]);
        list.searchTextChange("");
        assertEquals(Map.of("type", "tst_f7group", "isMulti", true), ((Object[]) list.recorded("invokeControlMethod").get(2)[2])[0]);
    }

    @Test
    void anotherBillTypeReopensTheBillInItsMobileLayoutOnceConfirmed() {
        // The parameter is on for this test only and reset to null in finally.
        SystemParamService.setPublicParameter("billtypelayout", true);
        try {
            seed("bos_org", "id", 9L, "number", "o9");
            // Two bill types, each naming another mobile layout; the bill opens in t1's layout.
            Object t1 = seed("bos_billtype", "number", "t1", "mob_layoutsolution", "tst_mobbill_mob1").getPkValue();
            Object t2 = seed("bos_billtype", "number", "t2", "mob_layoutsolution", "tst_mobbill_mob2").getPkValue();
            MobileBillShowParameter billParameter = new MobileBillShowParameter();
            billParameter.setFormId("tst_mobbill_mob1");
            FormView bill = open(billParameter);
            bill.getModel().setValue("org", 9L);

            MobileListShowParameter parameter = new MobileListShowParameter();
            parameter.setFormId("bos_moblisttabf7");
            parameter.setBillFormId("bos_billtype");
            parameter.setLookUp(true);
            parameter.setMultiSelect(false);
            ListSelectedRowCollection old = new ListSelectedRowCollection();
            old.add(new ListSelectedRow(t1));
            parameter.setListSelectedRowCollection(old);
            // The type list is shown from the bill with t1 preselected, and its view is found by
            // the parameter's page id.
            bill.showForm(parameter);
            MobileListView types = (MobileListView) SessionManager.getCurrent().getView(parameter.getPageId());

            types.clickRow(types.getListRows().stream().map(r -> r.getPrimaryKeyValue()).toList().indexOf(t2));
            // Picking t2 instead of t1 does not close the list; a confirm comes first.
            assertFalse(types.isClosed());
            types.answerConfirm(MessageBoxResult.OK);

            // After OK the bill reopens in place in t2's layout, with the bill's org as mainOrgId
            // and the product control plug-in added.
            MobileBillShowParameter shown = (MobileBillShowParameter) bill.lastShown("showForm");
            assertEquals("tst_mobbill_mob2", shown.getFormId());
            assertEquals(t2.toString(), shown.getBillTypeId());
            assertEquals(ShowType.InCurrentForm, shown.getOpenStyle().getShowType());
            assertEquals(9L, ((Number) shown.getCustomParam("mainOrgId")).longValue());
            assertEquals(List.of("kd.bos.form.product.ProductControlPlugin"), shown.getCustPlugins());
            assertEquals(t2.toString(), ((ListSelectedRowCollection) types.getReturnData()).get(0).getPrimaryKeyValue().toString());
            assertTrue(types.isClosed());
        } finally {
            SystemParamService.setPublicParameter("billtypelayout", null);
        }
    }
}
