/*
 * Tests the log list "bos_loglist" showing the log bill "tst_oplog": the search box, the time
 * presets and hand-edited dates with their range checks, cancelling a refresh for a bad range,
 * reading from the log store when ESDataProvider.enableES is on, opening a log in its bill form,
 * the ES/DB switch, generating test data, the list columns, the filter panel setup, and the limit
 * on an operation-time filter. Three seeded logs at D1, D1+2d and D1+5d let each date range pick a
 * known subset, and shown reads rows back by primary key so results are named as
 * "opname/username".
 */
package kd.bos.form.plugin.logbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.ShowType;
import kd.bos.form.control.Search;
import kd.bos.list.BillList;
import kd.bos.list.DecimalListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.logorm.datasource.dc.MCApi;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

class LogBillListPluginTest extends HostTest {
    /**
     * A fixed instant so every added day, month and range below is reproducible.
     */
    static final Date D1 = new Date(1700000000000L);

    /**
     * enableES is static and shared by every list in the JVM, so it is switched off after each
     * test; otherwise later tests would read the log store.
     */
    @AfterEach
    void esOff() {
        ESDataProvider.enableES = false;
    }

    private static ListView openLogList() {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("bos_loglist");
        p.setBillFormId("tst_oplog");
        return (ListView) open(p);
    }

    private static void seedLogs() {
        // ann's save at D1, bob's audit at D1+2d and bob's save at D1+5d; with the log store on
        // they come back newest first.
        seed("tst_oplog", "opname", "save", "username", "ann", "opdate", D1);
        seed("tst_oplog", "opname", "audit", "username", "bob", "opdate", DateUtils.addDays(D1, 2));
        seed("tst_oplog", "opname", "save", "username", "bob", "opdate", DateUtils.addDays(D1, 5));
    }

    /** The list rows as "opname/username" in the order shown. */
    private static List<String> shown(ListView view) {
        List<String> rows = new ArrayList<>();
        for (ListSelectedRow r : view.getListRows()) {
            // Each row is reloaded by its primary key, so the label comes from the stored record
            // and not from the list's columns.
            DynamicObject log = kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(r.getPrimaryKeyValue(), "tst_oplog");
            rows.add(log.getString("opname") + "/" + log.getString("username"));
        }
        return rows;
    }

    private static void custom(ListView view, Date start, Date end) {
        // Custom mode is chosen first so the two dates set next are kept and checked as typed.
        view.getModel().setValue("cmbtime", "custom");
        view.getModel().setValue("dtstart", start);
        view.getModel().setValue("dtend", end);
    }

    @Test
    void searchKeepsTheTextAndRefreshesTheList() {
        seedLogs();
        ListView view = openLogList();
        ((Search) view.getControl("searchap")).enter(List.of(Map.of("fieldName", List.of("opname", "username"), "value", List.of("ann"))));
        assertEquals(JSON.parseArray("[{\"fieldName\":[\"opname\",\"username\"],\"value\":[\"ann\"]}]"),
            JSON.parseArray((String) view.getModel().getValue("txtsearchfields")));
        assertEquals(List.of("save/ann"), shown(view));
        ((Search) view.getControl("searchap")).enter(null);
        assertEquals("", view.getModel().getValue("txtsearchfields"));
        assertEquals(3, shown(view).size());
    }

    @Test
    void timePresetsSetBothDatesAndRefresh() {
        ListView view = openLogList();
        view.getModel().setValue("cmbtime", "30");
        Date start = (Date) view.getModel().getValue("dtstart");
        Date end = (Date) view.getModel().getValue("dtend");
        // Preset "30" spans exactly 30 minutes: 30 × 60 × 1000 = 1,800,000 ms.
        assertEquals(30 * 60 * 1000L, end.getTime() - start.getTime());
        // The end is truncated to the minute, so no seconds or milliseconds remain.
        assertEquals(end, DateUtils.truncate(end, Calendar.MINUTE));
        // A preset hides the date fields.
        assertEquals(Boolean.FALSE, view.getVisibleState("dtstart"));
        view.getModel().setValue("cmbtime", "week");
        start = (Date) view.getModel().getValue("dtstart");
        end = (Date) view.getModel().getValue("dtend");
        // "week" starts on a Monday and ends 1 ms before the next one: start + 7 days − 1 ms.
        assertEquals(Calendar.MONDAY, DateUtils.toCalendar(start).get(Calendar.DAY_OF_WEEK));
        assertEquals(DateUtils.addMilliseconds(DateUtils.addDays(start, 7), -1), end);
        // Each preset change ended in a refresh that hid the loading indicator.
        assertTrue(view.recorded("hideLoading").size() >= 2);
        view.getModel().setValue("cmbtime", "custom");
        assertEquals(Boolean.TRUE, view.getVisibleState("dtend"));
        // An unknown preset throws.
        assertThrows(KDException.class, () -> view.getModel().setValue("cmbtime", "year"));
    }

    @Test
    void handEditedDatesAreCheckedInCustomMode() {
        seedLogs();
        ListView view = openLogList();
        // D1 to D1+3d covers the first two logs and leaves out the one at D1+5d.
        custom(view, D1, DateUtils.addDays(D1, 3));
        assertEquals(List.of("save/ann", "audit/bob"), shown(view));
        // A start of D1+4d is after the end D1+3d, so the tip is shown.
        view.getModel().setValue("dtstart", DateUtils.addDays(D1, 4));
        assertEquals("起始时间需要小于结束时间。", view.lastShown("showTipNotification"));
        view.getModel().setValue("dtstart", D1);
        // An end four months after D1 is over the 3-month limit.
        view.getModel().setValue("dtend", DateUtils.addMonths(D1, 4));
        assertEquals("操作时间查询范围不能超过3个月。", view.lastShown("showTipNotification"));
        // After both rejected edits the rows are still the two of the accepted range.
        assertEquals(List.of("save/ann", "audit/bob"), shown(view));
    }

    @Test
    void refreshIsCancelledForAReversedOrTooLongRange() {
        ListView view = openLogList();
        // Values set between beginInit and endInit skip the change checks, so a reversed range
        // reaches refresh unchecked.
        view.getModel().beginInit();
        view.getModel().setValue("dtstart", DateUtils.addDays(D1, 1));
        view.getModel().setValue("dtend", D1);
        view.getModel().endInit();
        int refreshes = view.recorded("refresh").size();
        view.invokeOperation("refresh");
        // Refresh itself refuses the reversed range.
        assertEquals("结束时间需要大于起始时间。", view.lastShown("showTipNotification"));
        view.getModel().beginInit();
        view.getModel().setValue("cmbtime", "custom");
        view.getModel().setValue("dtstart", D1);
        // Three months plus one day is over the limit.
        view.getModel().setValue("dtend", DateUtils.addDays(DateUtils.addMonths(D1, 3), 1));
        view.getModel().endInit();
        view.invokeOperation("refresh");
        assertEquals("操作时间查询范围不能超过3个月。", view.lastShown("showTipNotification"));
        // No new refresh and no loading indicator: both bad ranges were stopped before any loading
        // began.
        assertEquals(refreshes, view.recorded("refresh").size());
        assertTrue(view.recorded("showLoading").isEmpty());
        view.getModel().beginInit();
        // Exactly three months is accepted, so the limit is inclusive, and one refresh brings one
        // show/hide loading pair.
        view.getModel().setValue("dtend", DateUtils.addMonths(D1, 3));
        view.getModel().endInit();
        view.invokeOperation("refresh");
        assertEquals(refreshes + 1, view.recorded("refresh").size());
        assertEquals(1, view.recorded("showLoading").size());
        assertEquals(1, view.recorded("hideLoading").size());
    }

    @Test
    void theLogStoreServesTheListWhenEsIsOn() {
        seedLogs();
        // Switched on before opening, so the first load already reads the log store, newest first.
        ESDataProvider.enableES = true;
        ListView view = openLogList();
        assertEquals(List.of("save/bob", "audit/bob", "save/ann"), shown(view));
        ESDataProvider page = new ESDataProvider(view);
        // A page of 2 rows while getRealCount gives all 3, since the total is counted apart from
        // the page.
        assertEquals(2, page.getData(0, 2).size());
        assertEquals(3, page.getRealCount());
        // D1+1d to D1+6d leaves out ann's log at D1.
        custom(view, DateUtils.addDays(D1, 1), DateUtils.addDays(D1, 6));
        assertEquals(List.of("save/bob", "audit/bob"), shown(view));
        // "today" starts at midnight today, and none of the seeded logs fall after it.
        view.getModel().setValue("cmbtime", "today");
        assertEquals(List.of(), shown(view));
        assertEquals(DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH), view.getModel().getValue("dtstart"));
    }

    @Test
    void viewOpensTheFocusedLogInItsBillForm() {
        seedLogs();
        ListView view = openLogList();
        view.getSelectedRows().add(view.getListRows().get(1));
        // btnview opens the focused row, row 1, in the bill form tst_oplog, in view status on a
        // new main tab.
        view.itemClick("toolbarap", "btnview");
        BillShowParameter shown = (BillShowParameter) view.lastShown("showForm");
        assertEquals("tst_oplog", shown.getFormId());
        assertEquals(view.getListRows().get(1).getPrimaryKeyValue().toString(), shown.getPkId());
        assertEquals(BillOperationStatus.VIEW, shown.getBillStatus());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        // A double click opens row 0 the same way; two forms shown so far.
        view.doubleClickRow(0);
        assertEquals(2, view.recorded("showForm").size());
        assertEquals(view.getListRows().get(0).getPrimaryKeyValue().toString(), ((BillShowParameter) view.lastShown("showForm")).getPkId());
        assertEquals(BillOperationStatus.VIEW, ((BillShowParameter) view.lastShown("showForm")).getBillStatus());
        // A link on opname opens the log of row 2.
        view.hyperLinkClick("opname", 2);
        assertEquals(view.getListRows().get(2).getPrimaryKeyValue().toString(), ((BillShowParameter) view.lastShown("showForm")).getPkId());
        // A link on amount opens nothing: the count stays at three.
        view.hyperLinkClick("amount", 2);
        assertEquals(3, view.recorded("showForm").size());
    }

    @Test
    void enableSwitchFlipsTheSourceAndItsCaption() {
        ListView view = openLogList();
        // Each click flips the shared flag and renames the button, ES when on and DB when off;
        // index 1 of the recorded call is the metadata passed.
        view.itemClick("toolbarap", "btnenable");
        assertTrue(ESDataProvider.enableES);
        assertEquals("{caption={zh_CN=ES}}", view.recorded("updateControlMetadata").get(0)[1].toString());
        view.itemClick("toolbarap", "btnenable");
        assertFalse(ESDataProvider.enableES);
        assertEquals("{caption={zh_CN=DB}}", view.recorded("updateControlMetadata").get(1)[1].toString());
    }

    @Test
    void testDataIsWrittenToTheLogStoreOnlyWhenEsIsOn() {
        ListView view = openLogList();
        // With the log store off the test button writes nothing.
        view.itemClick("toolbarap", "btntest");
        assertTrue(view.getListRows().isEmpty());
        ESDataProvider.enableES = true;
        view.itemClick("toolbarap", "btntest");
        assertEquals("生成数据完毕.", view.lastShown("showMessage"));
        // With it on, 1000 logs are generated and appear both in the list and in a plain ORM
        // select of tst_oplog.
        assertEquals(1000, view.getListRows().size());
        assertEquals(1000, kd.bos.orm.ORM.select("tst_oplog", null).size());
    }

    @Test
    void columnsCannotBeSortedAndDecimalsAreNotSummedWithElasticSearch() {
        ListView view = openLogList();
        @SuppressWarnings("unchecked")
        List<ListColumn> columns = (List<ListColumn>) view.lastShown("createListColumns");
        // No column can be sorted, and column 4 is a decimal column that is summed.
        assertTrue(columns.stream().noneMatch(ListColumn::isColumnOrder));
        assertEquals(1, ((DecimalListColumn) columns.get(4)).getSummary());
        // After Elastic is enabled for this tenant and account, a reopened list turns off the sum
        // on column 4.
        MCApi.create().setElasticEnabled(RequestContext.get().getTenantId(), RequestContext.get().getAccountId(), true);
        view = openLogList();
        @SuppressWarnings("unchecked")
        List<ListColumn> esColumns = (List<ListColumn>) view.lastShown("createListColumns");
        assertEquals(0, ((DecimalListColumn) esColumns.get(4)).getSummary());
    }

    @Test
    void filterPanelIsToldNotToReplaceBlanks() {
        ListView view = openLogList();
        // The first action sent on opening is "u" for the filter container, with useOrReplaceBlank
        // set to false.
        Object[] action = view.recorded("addAction").get(0);
        assertEquals("u", action[0]);
        assertEquals(Map.of("k", "filtercontainerap", "useOrReplaceBlank", false), action[1]);
    }

    @Test
    void anOperationTimeFilterOfMoreThan93DaysIsRefused() {
        seedLogs();
        ListView view = openLogList();
        BillList list = view.getControl("billlistap");
        // A 93-day opdate filter is accepted and all three logs show.
        list.setQueryFilterParameter(new FilterParameter(new ArrayList<>(List.of(
            new QFilter("opdate", ">=", D1).and("opdate", "<=", DateUtils.addDays(D1, 93)))), null));
        view.refresh();
        assertEquals(3, view.getListRows().size());
        // 94 days is over the limit, so refresh throws a business exception with the 3-month
        // message.
        list.setQueryFilterParameter(new FilterParameter(new ArrayList<>(List.of(
            new QFilter("opdate", ">=", D1).and("opdate", "<=", DateUtils.addDays(D1, 94)))), null));
        KDBizException e = assertThrows(KDBizException.class, view::refresh);
        assertEquals("操作时间查询范围不能超过3个月。", e.getMessage());
    }
}
