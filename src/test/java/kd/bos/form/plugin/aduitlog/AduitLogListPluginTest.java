/*
 * Tests the audit-log list plugin on the template tree list bos_templatetreelist, opened over
 * either the view bos_aduit_log_view or the log store bos_aduit_log_new. Tests that need the tree
 * call seedApps, which seeds clouds, apps and business objects and inserts matching meta-table
 * rows. Node clicks then filter the list. Other tests drive the view-details, view-history and two
 * sync operations, the bill-id column text, the operation-time range check and the filter panel's
 * business-object lookup. Results are read from recorded view calls, the session's opened views
 * and the dispatched jobs.
 */
package kd.bos.form.plugin.aduitlog;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.servicehelper.runmode.RunModeServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

class AduitLogListPluginTest extends HostTest {
    static final Date D1 = new Date(1700000000000L);

    private static ListView openLogList(String billFormId) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("bos_templatetreelist");
        p.setBillFormId(billFormId);
        return (ListView) open(p);
    }

    /** Cloud c1 with app a1, its extension a2 and the empty a3; cloud c2 with no app; entities of a1 (one a template, one blacklisted) and of a9. */
    private static void seedApps() {
        DynamicObject c1 = seed("bos_devportal_bizcloud", "id", "c1", "name", "Cloud 1");
        seed("bos_devportal_bizcloud", "id", "c2", "name", "Cloud 2");
        DynamicObject a1 = seed("bos_devportal_bizapp", "id", "a1", "name", "App 1", "bizcloud", c1, "type", "0");
        seed("bos_devportal_bizapp", "id", "a2", "name", "App 1 ext", "bizcloud", c1, "type", "1", "masterid", "a1");
        seed("bos_devportal_bizapp", "id", "a3", "name", "App 3", "bizcloud", c1, "type", "0");
        entity("tst_order", "Order", a1, "BillFormModel", false);
        entity("tst_tpl", "Template", a1, "BillFormModel", true);
        entity("tst_black", "Blacklisted", a1, "BaseFormModel", false);
        entity("tst_query", "Query", a1, "QueryListModel", false);
        // tst_black goes on the run-mode entity blacklist. The SQL rows below give meta entries
        // for cloud c1, app a1 and the tst_order and tst_query entities.
        RunModeServiceHelper.getAllEntityBlacklist().put("tst_black", "Blacklisted");
        insert("INSERT INTO t_meta_bizcloud (fid) VALUES (?)", "c1");
        insert("INSERT INTO t_meta_bizapp (fid, fbizcloudid) VALUES (?, ?)", "a1", "c1");
        insert("INSERT INTO t_meta_mainentityinfo (fid, fbizappid, fmodeltype) VALUES (?, ?, ?)", "tst_order", "a1", "BillFormModel");
        insert("INSERT INTO t_meta_mainentityinfo (fid, fbizappid, fmodeltype) VALUES (?, ?, ?)", "tst_query", "a1", "QueryListModel");
    }

    /**
     * Every seeded entity is importable and uses its id as number and dentityid; only the model
     * type and the template flag vary.
     */
    private static void entity(String id, String name, DynamicObject app, String modelType, boolean template) {
        seed("bos_entityobject", "id", id, "number", id, "name", name, "bizappid", app, "modeltype", modelType, "istemplate", template,
            "enableimport", true, "dentityid", id);
    }

    /**
     * Binds the values in order as VARCHAR parameters named :p0, :p1 and so on, and runs the
     * statement on the meta route.
     */
    private static void insert(String sql, Object... values) {
        SqlParameter[] params = new SqlParameter[values.length];
        for (int i = 0; i < values.length; i++) {
            params[i] = new SqlParameter(":p" + i, Types.VARCHAR, values[i]);
        }
        DB.execute(DBRoute.meta, sql, params);
    }

    /**
     * Reuses the bos_entityobject with id bizobj when it exists; otherwise it seeds a bare one, so
     * logs can point at objects outside seedApps, such as tst_other. modifyfields is a
     * comma-separated field list that rule nodes match against. The content is always a billno
     * change from A to B.
     */
    private static Object viewLog(String bizobj, String modifybillid, String modifyfields, Date optime) {
        DynamicObject entity = kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(bizobj, "bos_entityobject");
        return seed("bos_aduit_log_view", "bizobj", entity == null ? seed("bos_entityobject", "id", bizobj, "number", bizobj) : entity,
            "modifybillid", modifybillid, "modifyfields", modifyfields, "optime", optime,
            "modifycontent_tag", "{\"billno\":{\"c\":\"billno\",\"o\":\"A\",\"n\":\"B\"}}").getPkValue();
    }

    /**
     * Log-store logs name their object by number only. A trailing + or - on modifybillid marks the
     * bill as added or deleted, as the bill-id column test shows.
     */
    private static Object newLog(String bizobjnumber, String modifybillid, Date opdate) {
        return seed("bos_aduit_log_new", "bizobjnumber", bizobjnumber, "bizobjname", "Order", "modifybillid", modifybillid, "opdate", opdate,
            "modifycontent_tag", "{\"billno\":{\"c\":\"billno\",\"o\":\"A\",\"n\":\"B\"}}").getPkValue();
    }

    private static List<Object> shownIds(ListView view) {
        List<Object> ids = new ArrayList<>();
        for (ListSelectedRow r : view.getListRows()) {
            ids.add(r.getPrimaryKeyValue());
        }
        return ids;
    }

    /**
     * Selects a row by primary key before an operation is invoked.
     */
    private static void select(ListView view, Object pk) {
        view.getSelectedRows().add(new ListSelectedRow(pk));
    }

    @Test
    void initializeHidesTheNewEditAndDeleteButtons() {
        ListView view = openLogList("bos_aduit_log_view");
        assertEquals(Boolean.FALSE, view.getVisibleState("btnnew"));
        assertEquals(Boolean.FALSE, view.getVisibleState("btnedit"));
        assertEquals(Boolean.FALSE, view.getVisibleState("btndel"));
    }

    @Test
    void treeHoldsCloudsAppsAndImportableBillsWithoutEmptyBranches() {
        seedApps();
        ListView view = openLogList("bos_aduit_log_view");
        // Root -1 is labelled 全部 (all) and holds only c1, because c2 has no app.
        TreeNode root = view.getTreeListView().getTreeModel().getRoot();
        assertEquals("-1", root.getId());
        assertEquals("全部", root.getText());
        assertEquals(1, root.getChildren().size());
        TreeNode cloud = root.getChildren().get(0);
        assertEquals("cloud_c1", cloud.getId());
        // a3 has no bills and is left out, and the extension a2 lists the same bills as its master
        // a1. The template tst_tpl and the blacklisted tst_black are absent under both.
        assertEquals(List.of("app_a1", "app_a2"), cloud.getChildren().stream().map(TreeNode::getId).toList());
        for (TreeNode app : cloud.getChildren()) {
            assertEquals(List.of("tst_order", "tst_query"), app.getChildren().stream().map(TreeNode::getId).toList());
        }
        // Expanding an app node returns bill nodes that carry the bill number as data. A bill node
        // is a leaf and returns nothing.
        assertEquals("tst_order", view.getTreeListView().refreshNode("app_a2").get(0).getData());
        assertTrue(view.getTreeListView().refreshNode("tst_order").isEmpty());
        // On open, the edit button is disabled and the root node is focused.
        assertEquals(Boolean.FALSE, view.getEnableState("btnedit"));
        assertEquals(root, view.recorded("focusNode").get(0)[1]);
    }

    @Test
    void nodesFilterTheLogsByBillAppCloudOrRule() {
        seedApps();
        // The three logs are on tst_order, tst_query and tst_other; tst_other has no tree node.
        // The query log's modifyfields contain qty.
        Object order = viewLog("tst_order", "1", "x,entryentity.material", D1);
        Object query = viewLog("tst_query", "2", "x,qty", D1);
        Object other = viewLog("tst_other", "3", "x,qty", D1);
        seed("al_rule_setting", "number", "r1", "bizobj", "tst_query", "enable", "1", "modifyfields", "Rule,Quantity(qty)");
        ListView view = openLogList("bos_aduit_log_view");
        assertEquals(List.of(order, query, other), shownIds(view));
        // A bill node filters by its business object and is kept as nodeId in the page cache.
        view.getTreeListView().treeNodeClick("tst_order");
        assertEquals(List.of(order), shownIds(view));
        assertEquals("tst_order", view.getPageCache().get("nodeId"));
        // The app node yields only the order log, and the cloud node yields the order and query
        // logs. The root node clears the filter.
        view.getTreeListView().treeNodeClick("app_a1");
        assertEquals(List.of(order), shownIds(view));
        view.getTreeListView().treeNodeClick("cloud_c1");
        assertEquals(List.of(order, query), shownIds(view));
        view.getTreeListView().treeNodeClick("-1");
        assertEquals(3, shownIds(view).size());
        // This fourth log on tst_query changes only name.
        viewLog("tst_query", "4", "x,name", D1);
        // A rule node id is the bill number, then _aduitRule_, then the rule number. Rule r1 lists
        // Quantity(qty), so only tst_query logs whose modifyfields hold qty match. That is the
        // first query log, not the new name log, and not tst_other's log despite its qty.
        view.getTreeListView().treeNodeClick("tst_query_aduitRule_r1");
        assertEquals(List.of(query), shownIds(view));
    }

    @Test
    void nodesFilterTheLogStoreByBusinessObjectNumber() {
        seedApps();
        // Log-store logs carry no bizobj link, so here the same nodes filter by bizobjnumber.
        Object order = newLog("tst_order", "1", D1);
        newLog("tst_other", "2", D1);
        ListView view = openLogList("bos_aduit_log_new");
        view.getTreeListView().treeNodeClick("tst_order");
        assertEquals(List.of(order), shownIds(view));
        view.getTreeListView().treeNodeClick("app_a1");
        assertEquals(List.of(order), shownIds(view));
    }

    @Test
    void viewDetailsOpensTheDetailOfTheFirstSelectedLogWithTheListsTimeFilter() {
        Object log = newLog("tst_order", "1001", D1);
        ListView view = openLogList("bos_aduit_log_new");
        BillList list = view.getControl("billlistap");
        // This one-day-either-side opdate range is what the detail form receives as
        // qfilter_opdate.
        list.setQueryFilterParameter(new FilterParameter(new ArrayList<>(List.of(
            new QFilter("opdate", ">=", DateUtils.addDays(D1, -1)).and("opdate", "<=", DateUtils.addDays(D1, 1)))), null));
        // With nothing selected, the operation only shows the 请选择要执行的数据。 tip and opens no form.
        view.invokeOperation("viewdetails");
        assertEquals("请选择要执行的数据。", view.lastShown("showTipNotification"));
        assertTrue(view.recorded("showForm").isEmpty());
        select(view, log);
        view.invokeOperation("viewdetails");
        FormShowParameter shown = (FormShowParameter) view.lastShown("showForm");
        assertEquals("bos_aduit_log_detail", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals("esAduitLog", shown.getCustomParam("aduitLog"));
        // The passed filter deserialises to an opdate filter with one nested condition, the second
        // half of the and.
        QFilter range = QFilter.fromSerializedString(shown.getCustomParam("qfilter_opdate"));
        assertEquals("opdate", range.getProperty());
        assertEquals(1, range.getNests(true).size());
        // The detail page lives in the session and shows B, the new billno value of the selected
        // log.
        FormView detail = (FormView) SessionManager.getCurrent().getView(shown.getPageId());
        assertEquals("B", detail.getModel().getEntryEntity("treeentryentity").get(0).get("av"));
    }

    @Test
    void viewHistoryOpensTheLogsOfTheSameBillInATabOfItsOwn() {
        // Logs 1001+ (added) and 1001 belong to one bill, and 1002 is another. The history page id
        // is the list page id plus _1001, the bill id without its marker.
        Object added = newLog("tst_order", "1001+", D1);
        Object modified = newLog("tst_order", "1001", DateUtils.addDays(D1, 1));
        newLog("tst_order", "1002", D1);
        ListView view = openLogList("bos_aduit_log_new");
        select(view, added);
        view.invokeOperation("viewhistorylog");
        ListShowParameter shown = (ListShowParameter) view.lastShown("showForm");
        assertEquals("bos_list", shown.getFormId());
        assertEquals("bos_history_log_new", shown.getBillFormId());
        assertEquals(view.getPageId() + "_1001", shown.getPageId());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        assertEquals("esAduitLog", shown.getCustomParam("aduitLog"));
        ListView history = (ListView) SessionManager.getCurrent().getView(shown.getPageId());
        // The history list shows both logs of bill 1001 whatever their marker, and leaves out
        // 1002.
        assertEquals(List.of(added, modified), shownIds(history));
    }

    @Test
    void viewHistoryOfTheDatabaseViewOpensItsHistoryList() {
        // A view log with the deleted marker 7- opens the bos_history_log_view list, which shows
        // that log.
        Object log = viewLog("tst_order", "7-", "", D1);
        ListView view = openLogList("bos_aduit_log_view");
        select(view, log);
        view.invokeOperation("viewhistorylog");
        ListShowParameter shown = (ListShowParameter) view.lastShown("showForm");
        assertEquals("bos_history_log_view", shown.getBillFormId());
        assertEquals(List.of(log), shownIds((ListView) SessionManager.getCurrent().getView(shown.getPageId())));
    }

    @Test
    void syncOperationsDispatchTheirRealTimeTasks() {
        ListView view = openLogList("bos_aduit_log_view");
        view.invokeOperation("synsdata");
        view.invokeOperation("synsdatatoes");
        // Each sync operation dispatches one realtime job in app log, numbered after the operation
        // and running AduitLogTask or AduitLogTaskToEs.
        List<JobInfo> jobs = ScheduleServiceHelper.getDispatchedJobs();
        assertEquals(List.of("kd.bos.form.plugin.aduitlog.AduitLogTask", "kd.bos.form.plugin.aduitlog.AduitLogTaskToEs"),
            jobs.stream().map(JobInfo::getTaskClassname).toList());
        assertEquals(List.of("synsdata", "synsdatatoes"), jobs.stream().map(JobInfo::getNumber).toList());
        assertTrue(jobs.stream().allMatch(j -> "log".equals(j.getAppId()) && j.getJobType() == JobType.REALTIME));
    }

    @Test
    @SuppressWarnings("unchecked")
    void theBillIdColumnShowsWhetherTheBillWasAddedDeletedOrModified() {
        newLog("tst_order", "1+", D1);
        newLog("tst_order", "2-", D1);
        newLog("tst_order", "3", D1);
        ListView view = openLogList("bos_aduit_log_new");
        // listCells holds the last cell values sent to the list. The modifybillid column shows 新增,
        // 删除 or 修改 for the +, - and unmarked ids instead of the raw value.
        List<Map<String, Object>> cells = (List<Map<String, Object>>) view.lastShown("listCells");
        assertEquals(List.of("新增", "删除", "修改"), cells.stream().map(c -> c.get("modifybillid")).toList());
    }

    @Test
    void anOperationTimeFilterOfMoreThan93DaysIsRefused() {
        viewLog("tst_order", "1", "", D1);
        ListView view = openLogList("bos_aduit_log_view");
        BillList list = view.getControl("billlistap");
        // A range of exactly 93 days is accepted and returns the one log.
        list.setQueryFilterParameter(new FilterParameter(new ArrayList<>(List.of(
            new QFilter("optime", ">=", D1).and("optime", "<=", DateUtils.addDays(D1, 93)))), null));
        view.refresh();
        assertEquals(1, view.getListRows().size());
        list.setQueryFilterParameter(new FilterParameter(new ArrayList<>(List.of(
            new QFilter("optime", ">=", D1).and("optime", "<=", DateUtils.addDays(D1, 94)))), null));
        // One more day makes refresh throw a KDBizException saying the operation-time range may
        // not exceed three months.
        assertEquals("操作时间查询范围不能超过3个月。", assertThrows(KDBizException.class, view::refresh).getMessage());
    }

    @Test
    void theBusinessObjectLookupOfTheFilterPanelListsOnlyBillAndBaseForms() {
        seedApps();
        ListView view = openLogList("bos_aduit_log_view");
        // The bizobj lookup lists the BillFormModel and BaseFormModel entities, template and
        // blacklisted ones included, and leaves out the QueryListModel tst_query.
        view.filterContainerBeforeF7Select("bizobj");
        ListShowParameter lookup = (ListShowParameter) view.lastShown("showForm");
        ListView entities = (ListView) SessionManager.getCurrent().getView(lookup.getPageId());
        assertArrayEquals(new Object[] {"tst_order", "tst_tpl", "tst_black"}, shownIds(entities).toArray());
    }
}
