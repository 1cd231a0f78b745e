/*
 * Tests the grid configuration dialog ide_gridconfig, opened from a bill or a report page with its
 * columns passed as JSON rows. openConfig builds the dialog from the row and flex helpers, rows
 * encodes the edited entry as short strings, and returnedKeys reads the configuration handed back
 * on confirm. The tests cover freezing, hiding, moving, flex split and merge, reset, the option
 * tab and the report limits on flex columns.
 */
package kd.bos.form.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.HostTest;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.operate.FlexGridConfigRow;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.SingleOrgContextHelper;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.product.ProductSettingService;
import kd.bos.report.ReportList;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

class GridConfigPluginTest extends HostTest {
    /**
     * Makes a row captioned by its key in upper case, 100 wide and left-aligned, with the given
     * hide and freeze flags; children go into a modifiable ArrayList.
     */
    private static GridConfigurationRow row(String key, boolean hide, boolean freeze, GridConfigurationRow... children) {
        GridConfigurationRow r = new GridConfigurationRow(new LocaleString(key.toUpperCase()), 100, "left", key, hide, freeze, false);
        r.setChildren(new ArrayList<>(List.of(children)));
        return r;
    }

    /**
     * Copies a plain row into a FlexGridConfigRow and sets its split, last maximum size and
     * default-split flag.
     */
    private static FlexGridConfigRow flex(String key, int split, int lastMax, boolean defaultSplit, GridConfigurationRow... children) {
        FlexGridConfigRow r = new FlexGridConfigRow();
        r.copy(row(key, false, false, children));
        r.setFlexSplit(split);
        r.setLastFlexMaxSize(lastMax);
        r.setDefaultSplit(defaultSplit);
        return r;
    }

    /** The dialog opened by a parent page (a report page for the source type report, else a bill) with these parameters. */
    private static FormView openConfig(String sourceType, List<GridConfigurationRow> rows, Object... params) {
        FormView parent = "report".equals(sourceType) ? open("bos_basereport") : open("test_gridbill");
        FormShowParameter p = new FormShowParameter();
        p.setFormId("ide_gridconfig");
        p.setCustomParam("sourceType", sourceType);
        p.setCustomParam("gridConfigKey", "entryentity");
        p.setCustomParam("gridConfig", JSON.toJSONString(rows));
        // params are name and value pairs, so their count must be even.
        for (int i = 0; i < params.length; i += 2) {
            p.setCustomParam((String) params[i], params[i + 1]);
        }
        parent.showForm(p);
        return (FormView) SessionManager.getCurrent().getView(p.getPageId());
    }

    /**
     * Encodes each entry row as its field key plus -h for hidden, -f for frozen, -r for freezer
     * and -c for a child (pid not 0), so b1-f-c is a frozen child.
     */
    private static List<String> rows(FormView view) {
        return view.getModel().getEntryEntity("entryentity").stream().map(r -> r.getString("fieldkey") + (r.getBoolean("hide") ? "-h" : "")
                + (r.getBoolean("freeze") ? "-f" : "") + (r.getBoolean("freezer") ? "-r" : "") + (r.getLong("pid") != 0 ? "-c" : ""))
                .collect(Collectors.toList());
    }

    /**
     * Returns the field keys of the gridConfig JSON in the returned map, each with -h if hidden.
     */
    private static List<String> returnedKeys(FormView view) {
        List<JSONObject> config = JSON.parseArray((String) ((Map<?, ?>) view.getReturnData()).get("gridConfig"), JSONObject.class);
        return config.stream().map(c -> c.getString("fieldKey") + (c.getBooleanValue("hide") ? "-h" : "")).collect(Collectors.toList());
    }

    /**
     * configuregrid on a bill lists its four entry fields, and btnallshow appears once a row is
     * hidden. Confirm closes the dialog, sends setConfig for entryentity to the bill and returns
     * qty hidden.
     */
    @Test
    void theEntryConfigurationOfABillIsEditedAndReturnedToIt() {
        BillShowParameter p = new BillShowParameter();
        p.setFormId("test_gridbill");
        FormView bill = open(p);
        bill.invokeOperation("configuregrid");
        FormView config = (FormView) SessionManager.getCurrent().getView(((FormShowParameter) bill.lastShown("showForm")).getPageId());
        assertEquals(List.of("material", "qty", "price", "org"), rows(config));
        // On open the column width is hidden, reset has no visible state set, and only the
        // freeze-all button of the pair shows.
        assertEquals(Boolean.FALSE, config.getVisibleState("colwidth"));
        assertNull(config.getVisibleState("reset"));
        assertEquals(Boolean.TRUE, config.getVisibleState("btnallfiexd"));
        assertEquals(Boolean.FALSE, config.getVisibleState("btnallshow"));
        // postBack sets hide on row 1, qty, as the client would.
        config.postBack("hide", true, 1);
        assertEquals(Boolean.TRUE, config.getVisibleState("btnallshow"));
        config.click("btnconfirm");
        assertTrue(config.isClosed());
        Object[] update = bill.recorded("updateControlMetadata").get(0);
        assertEquals("entryentity", update[0]);
        assertEquals("setConfig", ((Map<?, ?>) update[1]).get("action"));
        assertEquals(List.of("material", "qty-h", "price", "org"), returnedKeys(config));
    }

    /**
     * With a single org the org column is left out, the field blacklist drops price, and frozen
     * qty moves ahead of material.
     */
    @Test
    void hiddenOrgsAndBlacklistedFieldsAreLeftOutAndFrozenColumnsLead() {
        SingleOrgContextHelper.setSingleOrg(true);
        ServiceFactory.getService(ProductSettingService.class).getFormDisVisitField("test_gridbill").add("price");
        FormView view = openConfig("entry", List.of(row("material", false, false), row("qty", false, true), row("price", false, false),
                row("org", false, false)), "entityNum", "test_gridbill");
        assertEquals(List.of("qty-f", "material"), rows(view));
        assertEquals(Boolean.FALSE, view.getVisibleState("reset"));
        assertEquals(Boolean.TRUE, view.getVisibleState("btnallactive"));
    }

    /**
     * btnallfiexd freezes the shown rows but not hidden c. btnallactive unfreezes and btnallshow
     * unhides, leaving freezer on c. btnreset brings back the opening rows, and confirm then
     * returns only the reset action and key.
     */
    @Test
    void theToolbarSetsEveryRowAndResetReloadsTheConfiguration() {
        List<GridConfigurationRow> config = List.of(row("a", false, false), row("b", false, false), row("c", true, false));
        FormView view = openConfig("entry", config, "resetGridConfig", JSON.toJSONString(List.of(row("a", false, false), row("b", false, false))));
        view.postBack("freezer", true, 2);
        view.itemClick("advcontoolbarap", "btnallfiexd");
        assertEquals(List.of("a-f", "b-f", "c-h-r"), rows(view));
        view.itemClick("advcontoolbarap", "btnallactive");
        view.itemClick("advcontoolbarap", "btnallshow");
        assertEquals(List.of("a", "b", "c-r"), rows(view));
        assertEquals(Boolean.TRUE, view.getVisibleState("btnallhide"));
        view.itemClick("advcontoolbarap", "btnreset");
        assertEquals(List.of("a", "b", "c-h"), rows(view));
        view.click("btnconfirm");
        assertEquals(Map.of("action", "reset", "gridConfigKey", "entryentity"), view.getReturnData());

        // The reset item instead loads resetGridConfig, and confirm returns those rows with action
        // reset.
        FormView other = openConfig("entry", config, "resetGridConfig", JSON.toJSONString(List.of(row("a", false, false), row("b", false, false))));
        other.itemClick("advcontoolbarap", "reset");
        assertEquals(List.of("a", "b"), rows(other));
        other.click("btnconfirm");
        assertEquals("reset", ((Map<?, ?>) other.getReturnData()).get("action"));
        assertEquals(List.of("a", "b"), returnedKeys(other));
    }

    /**
     * A moved row takes the freeze state of the block it lands in. c moved to the top becomes
     * frozen and loses it at the bottom; b moved above frozen a is frozen, and a moved below c is
     * not.
     */
    @Test
    void movingRowsKeepsTheFrozenBlockOnTop() {
        FormView view = openConfig("entry", List.of(row("a", false, true), row("b", false, false), row("c", false, false)));
        EntryGrid grid = view.getControl("entryentity");
        grid.selectRows(new int[] {2}, 2);
        view.itemClick("btnsettop", "btnsettop");
        assertEquals(List.of("c-f", "a-f", "b"), rows(view));
        grid.selectRows(new int[] {0}, 0);
        view.itemClick("btnsetbottom", "btnsetbottom");
        assertEquals(List.of("a-f", "b", "c"), rows(view));
        grid.selectRows(new int[] {1}, 1);
        view.invokeOperation("moveentryup");
        assertEquals(List.of("b-f", "a-f", "c"), rows(view));
        grid.selectRows(new int[] {1}, 1);
        view.invokeOperation("moveentrydown");
        assertEquals(List.of("b-f", "c", "a"), rows(view));
    }

    /**
     * Freezing b also freezes a above it and its child b1, and unfreezing a clears b and b1 too.
     * Freezer on b marks b, b1 and c below it, and freezing c while it carries freezer changes
     * nothing.
     */
    @Test
    void freezingSpreadsUpAndUnfreezingDownWithTheChildren() {
        FormView view = openConfig("entry", List.of(row("a", false, false), row("b", false, false, row("b1", false, false)), row("c", false, false)));
        view.postBack("freeze", true, 1);
        assertEquals(List.of("a-f", "b-f", "b1-f-c", "c"), rows(view));
        view.postBack("freeze", false, 0);
        assertEquals(List.of("a", "b", "b1-c", "c"), rows(view));
        view.postBack("freezer", true, 1);
        assertEquals(List.of("a", "b-r", "b1-r-c", "c-r"), rows(view));
        view.postBack("freeze", true, 3);
        assertEquals(List.of("a", "b-r", "b1-r-c", "c-r"), rows(view));
    }

    /**
     * Merging f1 at row 1 removes its child rows, stores 0 under flexset_f1 in the page cache and
     * expands row 1; splitting puts the children back. For the split row packageData hides split
     * and shows merge, and on plain row 0 merge is hidden.
     */
    @Test
    void splitAndMergeOfAFlexColumnRebuildTheRows() {
        GridConfigurationRow f = flex("f1", 1, -1, true, row("f1___x", false, false), row("f1___y", false, false));
        FormView view = openConfig("entry", List.of(row("a", false, false), f), "flexGridConfig", JSON.toJSONString(List.of(f)));
        assertEquals(List.of("a", "f1", "f1___x-c", "f1___y-c"), rows(view));
        view.getModel().setEntryCurrentRowIndex("entryentity", 1);
        view.invokeOperation("flexmerge");
        assertEquals(List.of("a", "f1"), rows(view));
        assertEquals("0", view.getPageCache().get("flexset_f1"));
        assertEquals(List.of(1), ((TreeEntryGrid) view.getControl("entryentity")).getExpandedRows());
        view.getModel().setEntryCurrentRowIndex("entryentity", 1);
        view.invokeOperation("flexsplit");
        assertEquals(List.of("a", "f1", "f1___x-c", "f1___y-c"), rows(view));
        List<OperationColItem> items = new ArrayList<>();
        for (String key : List.of("flexsplit", "flexmerge")) {
            OperationColItem item = new OperationColItem();
            item.setOperationKey(key);
            items.add(item);
        }
        ((EntryGrid) view.getControl("entryentity")).packageData(view.getControl("flexset"), 1, items);
        assertEquals(List.of(false, true), items.stream().map(OperationColItem::isVisible).collect(Collectors.toList()));
        ((EntryGrid) view.getControl("entryentity")).packageData(view.getControl("flexset"), 0, items);
        assertFalse(items.get(1).isVisible());
    }

    /**
     * With no flexGridConfig parameter, binding the grid hides the flexset column.
     */
    @Test
    void withoutFlexConfigTheSplitColumnIsHidden() {
        FormView view = openConfig("entry", List.of(row("a", false, false)));
        ((EntryGrid) view.getControl("entryentity")).bindData();
        assertEquals(Boolean.FALSE, view.getVisibleState("flexset"));
    }

    /**
     * The first confirm reports both the frozen-and-hidden second row and the frozen row after an
     * unfrozen one. The second confirm reports only the order, for three errors in all. A dialog
     * left unchanged closes on confirm with no return data.
     */
    @Test
    void confirmRefusesHiddenFrozenRowsAndFrozenRowsAfterOthersAndReturnsNothingUntouched() {
        FormView view = openConfig("entry", List.of(row("a", false, false), row("b", false, false)));
        view.getModel().setValue("freeze", true, 1);
        view.getModel().setValue("hide", true, 1);
        view.click("btnconfirm");
        assertEquals("在第2行中，隐藏与冻结一起会导致无效。", view.recorded("showErrorNotification").get(0)[0]);
        view.getModel().setValue("hide", false, 1);
        view.click("btnconfirm");
        assertEquals("冻结列需要在非冻结列之前。", view.lastShown("showErrorNotification"));
        assertEquals(3, view.recorded("showErrorNotification").size());
        assertFalse(view.isClosed());
        FormView untouched = openConfig("entry", List.of(row("a", false, false)));
        untouched.click("btnconfirm");
        assertTrue(untouched.isClosed());
        assertNull(untouched.getReturnData());
    }

    /**
     * Selecting optiontab opens bos_gridoptiontpl for grid entryentity, where isshowzero is
     * hidden. Set to true, it comes back under option on confirm, and one option record is saved.
     */
    @Test
    void theOptionTabOpensTheGridOptionsWhichAreSavedAndReturned() {
        FormView view = openConfig("entry", List.of(row("a", false, false)), "entityNum", "test_gridbill");
        ((Tab) view.getControl("tabap")).selectTab("optiontab");
        FormShowParameter option = (FormShowParameter) view.lastShown("showForm");
        assertEquals("bos_gridoptiontpl", option.getFormId());
        assertEquals("grid", option.getCustomParam("userparatype"));
        assertEquals("entryentity", option.getCustomParam("extend"));
        FormView optionView = (FormView) SessionManager.getCurrent().getView(option.getPageId());
        assertEquals(Boolean.FALSE, optionView.getVisibleState("isshowzero"));
        optionView.getModel().setValue("isshowzero", true);
        view.click("btnconfirm");
        assertEquals(true, ((Map<?, ?>) ((Map<?, ?>) view.getReturnData()).get("option")).get("isshowzero"));
        assertEquals(1, kd.bos.orm.ORM.select("bos_gridoptiontpl", null).size());
    }

    /** A report page that knows its flex field f1: it may split, shows at most two columns. */
    private static FormView reportWithFlex(List<GridConfigurationRow> rows, Object... params) {
        FormView view = openConfig("report", rows, params);
        // The report page is the dialog's parent; its page cache gets JSON naming f1 as the only
        // flex key, splittable, split by default and shown at most 2 wide.
        FormView report = (FormView) view.getView(view.getFormShowParameter().getParentPageId());
        report.getPageCache().put("flexFieldKeys", "[\"f1\"]");
        report.getPageCache().put("flexFieldCanSplitMap", "{\"f1\":true}");
        report.getPageCache().put("flexMaxSizeShowMap", "{\"f1\":\"2\"}");
        report.getPageCache().put("isDefaultSplitMap", "{\"f1\":true}");
        return view;
    }

    /**
     * On a report freezer is hidden and its column title is set to 列冻结. Showing hidden f1___z is
     * refused with a tip naming caption F1, since x and y already fill the maximum of 2.
     * btnallshow also leaves z hidden even with the list's size for f1 set to 3, and confirming z
     * shown through the model keeps the dialog open.
     */
    @Test
    void aReportKeepsItsFlexColumnsWithinTheMaximum() {
        GridConfigurationRow f = flex("f1", 1, 3, true, row("f1___x", false, false), row("f1___y", false, false), row("f1___z", true, false));
        FormView view = reportWithFlex(List.of(row("a", false, false), f));
        assertEquals(Boolean.FALSE, view.getVisibleState("freezer"));
        assertEquals("列冻结", view.recorded("setColumnProperty").get(0)[3]);
        view.postBack("hide", false, 4);
        assertEquals("F1最多拆分显示2列。", view.lastShown("showTipNotification"));
        assertEquals(List.of("a", "f1", "f1___x-c", "f1___y-c", "f1___z-h-c"), rows(view));
        // The report list control sits on the parent report page, and its split service holds the
        // flex property sizes.
        ReportList list = view.getView(view.getFormShowParameter().getParentPageId()).getControl("reportlistap");
        list.getFlexColumnSplitService().getFlexPropertiesSize().put("f1,F1", 3);
        view.itemClick("advcontoolbarap", "btnallshow");
        assertEquals(List.of("a", "f1", "f1___x-c", "f1___y-c", "f1___z-h-c"), rows(view));
        view.getModel().setValue("hide", false, 4);
        view.click("btnconfirm");
        assertFalse(view.isClosed());
    }

    @Test
    void aReportResetClearsTheUsersSavedGrid() {
        UserConfigServiceHelper.setSetting(1L, "rpt_reportlistap_gridConfig", "[]");
        FormView view = reportWithFlex(List.of(row("a", false, false)), "formId", "rpt",
                "resetGridConfig", JSON.toJSONString(List.of(row("a", false, false), row("b", false, false))));
        view.itemClick("advcontoolbarap", "reset");
        view.click("btnconfirm");
        assertNull(UserConfigServiceHelper.getSetting(1L, "rpt_reportlistap_gridConfig"));
        assertEquals(List.of("a", "b"), returnedKeys(view));
    }
}
