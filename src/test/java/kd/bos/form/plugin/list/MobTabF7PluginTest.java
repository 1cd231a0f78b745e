package kd.bos.form.plugin.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.entity.SelectedDisplayField;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.list.MobileListShowParameter;
import kd.bos.list.MulBdPermUtil;
import kd.bos.mvc.list.MobileListView;

class MobTabF7PluginTest extends HostTest {
    private Object g1;
    private Object g2;

    @BeforeEach
    void records() {
        g1 = seed("tst_f7group", "number", "G1", "name", "Group one").getPkValue();
        g2 = seed("tst_f7group", "number", "G2", "name", "Group two").getPkValue();
    }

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
        return ((Label) list.getControl("lbsel")).getText();
    }

    @Test
    void selectingRowsEnablesConfirmAndTheSelectedPanel() {
        MobileListView list = openF7(true, true, false);
        assertEquals(Boolean.FALSE, list.getVisibleState("flexclear"));
        assertEquals(Boolean.FALSE, list.getEnableState("confirm"));
        assertEquals(Boolean.FALSE, list.getEnableState("flexpanelap1"));
        assertEquals("0", count(list));

        list.clickRow(0);
        assertEquals(Boolean.TRUE, list.getEnableState("confirm"));
        assertEquals(Boolean.TRUE, list.getEnableState("flexpanelap1"));
        // one row and no required value: confirm at once, the clear panel shown
        MobileListView single = openF7(false, false, false);
        assertEquals(Boolean.TRUE, single.getEnableState("confirm"));
        assertEquals(null, single.getVisibleState("flexclear"));
    }

    @Test
    void theSelectedPanelOpensTheSelectedRows() {
        MobileListView list = openF7(true, true, false);
        list.clickRow(1);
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
        list.click("lblclear");
        assertTrue(list.getSelectedRows().isEmpty());
        assertEquals("0", count(list));
        assertEquals(Boolean.FALSE, list.getEnableState("confirm"));
        assertEquals(Boolean.FALSE, list.getEnableState("flexpanelap1"));

        MobileListView fromForm = openF7(true, false, false);
        fromForm.getFormShowParameter().setCustomParam("originFormId", "tst_f7group_mob");
        MulBdPermUtil.getNoViewPks().add(g2.toString());
        fromForm.clickRow(0);
        fromForm.clickRow(1);
        fromForm.click("lblclear");
        assertEquals(List.of(g2), fromForm.getSelectedRows().stream().map(r -> r.getPrimaryKeyValue()).toList());
        assertEquals("1", count(fromForm));
        assertEquals("tst_f7group", fromForm.getFormShowParameter().getCustomParam("originFormId"));
    }

    @Test
    void clearingASingleChoiceReturnsNothing() {
        MobileListView list = openF7(false, false, false);
        list.getSelectedRows().add(list.getListRows().get(0));
        list.click("lblclear1");
        assertTrue(list.isClosed());
        assertTrue(((List<?>) list.getReturnData()).isEmpty());
        assertEquals(Boolean.FALSE, list.getEnableState("flexpanelap1"));
    }

    @Test
    void theFrequentPanelHidesWhileSearching() {
        MobileListView list = openF7(true, false, true);
        Object[] call = list.recorded("invokeControlMethod").get(0);
        assertEquals("showFrequentPanel", call[1]);
        assertEquals(Map.of("type", "tst_f7group", "isMulti", true), ((Object[]) call[2])[0]);

        list.searchTextChange("G");
        Object[] after = list.recorded("invokeControlMethod").get(1);
        assertEquals(Map.of("type", "tst_f7group", "isMulti", true, "show", false), ((Object[]) after[2])[0]);
        list.searchTextChange("");
        assertEquals(Map.of("type", "tst_f7group", "isMulti", true), ((Object[]) list.recorded("invokeControlMethod").get(2)[2])[0]);
    }
}
