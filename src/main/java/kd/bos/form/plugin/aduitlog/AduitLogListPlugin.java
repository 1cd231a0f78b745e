/*
 * Drives an audit-log list page. It builds a navigation tree of clouds, apps and entity objects,
 * and turns a clicked node into a filter on the log list. It also runs the page's custom view and
 * sync operations. initialize sets isFromEs once per page. That flag then decides whether logs are
 * read through LogORM from bos_aduit_log_new or from bos_aduit_log_view. It also decides which
 * field names the node filters and the date-range check use. Tree node ids carry a "cloud_" or
 * "app_" prefix, or the _aduitRule_ marker, and buildTreeListFilter reads these back to pick its
 * filter. setFilter rejects an operation-time range wider than 93 days.
 */
package kd.bos.form.plugin.aduitlog;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlParameter;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.logorm.LogORM;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.runmode.RunModeServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * Extends the standard tree list plugin, so the tree events below are called by the list framework
 * around the bound bill list "billlistap".
 */
public class AduitLogListPlugin extends StandardTreeListPlugin {

    private static final String BTN_NEW = "btnnew";
    private static final String BTN_EDIT = "btnedit";
    private static final String BTN_DELETE = "btndel";
    private static final String PREFIX_APP = "app_";
    private static final String PREFIX_CLOUD = "cloud_";
    private static final String KEY_MODIFYBILLID = "modifybillid";
    private static final String BOS_FORM_BUSINESS = "bos-form-business";
    /**
     * Marker inside a node id; the text before it is the entity node id whose rules and logs
     * buildTreeListFilter compares.
     */
    private static final String _ADUIT_RULE_ = "_aduitRule_";
    private static final String BIZ_OBJ = "bizobj";
    private static final String MODIFY_FIELDS = "modifyfields";
    private static final String BIZ_OBJ_NUMBER = "bizobjnumber";
    private static final String BOS_ADUIT_LOG = "bos_aduit_log_view";
    private static final String BOS_ADUIT_LOG_NEW = "bos_aduit_log_new";
    /**
     * Set once in initialize and read by every query and filter builder below, so it must be
     * decided before the tree or list filters are built.
     */
    private boolean isFromEs = false;

    @Override
    public void initialize() {
        super.initialize();
        // The new, edit and delete buttons are hidden on every page this plugin serves; initTree
        // also disables them.
        this.getView().setVisible(false,new String[]{BTN_NEW,BTN_EDIT,BTN_DELETE});
        ListShowParameter param = (ListShowParameter)getView().getFormShowParameter();
        String billFormId = param.getBillFormId();
        // The constant is the receiver, so a null bill form id also counts as "not
        // bos_aduit_log_view" and selects the LogORM path.
        if(!BOS_ADUIT_LOG.equals(billFormId)){
            isFromEs = true;
        }
    }



    /**
     * Children are not loaded again here: the node's children already held in the tree model built
     * by initTree are handed back.
     */
    public void refreshNode(RefreshNodeEvent e) {
        String nodeId = e.getNodeId().toString();
        List<TreeNode> childNodes = this.getChildNodes(nodeId);
        e.setChildNodes(childNodes);
    }

    /**
     * Looks the node up under the current root and returns a new empty list when the node is
     * missing or has no children, so the event never receives null.
     */
    private List<TreeNode> getChildNodes(String parentId) {
        TreeNode root = this.getTreeModel().getRoot();
        TreeNode parent = root.getTreeNode(parentId, 20);
        return parent != null && parent.getChildren() != null && !parent.getChildren().isEmpty() ? parent.getChildren() : new ArrayList();
    }


    @Override
    public void initializeTree(EventObject e) {
        this.initTree();
    }

    /**
     * The root gets id "-1", which isTopNodeId and afterBindData compare against, and it is made
     * the current node before any click.
     */
    private void initTree() {
        List<TreeNode> cloudNodes  = this.getCloudNodes();

        TreeNode root = new TreeNode();
        root.setText(ResManager.loadKDString("全部", "AduitLogListPlugin_3", BOS_FORM_BUSINESS, new Object[0]));
        root.setParentid("");
        root.setId("-1");
        root.setIsOpened(true);
        root.setChildren(cloudNodes);
        this.getTreeModel().setRoot(root);
        this.getTreeModel().setCurrentNodeId(root.getId());
        // Passing true for isSetAll disables all three toolbar buttons together.
        this.setBarItemEnable(false, true);

    }

    /**
     * Returns the runtime cloud list with every node renamed and pruned. Cloud ids become "cloud_"
     * + id, and app ids become "app_" + id with the cloud as parent. Each app is given the entity
     * nodes grouped under its master app. Apps with no entity nodes are removed, then clouds left
     * with no apps, and clouds whose children are null. An empty list is returned when the
     * subsystem tree is missing.
     */
    private List<TreeNode> getCloudNodes() {

        List<TreeNode> clouds = null;
        TreeNode root = (TreeNode)BizAppServiceHelp.getRuntimeSubsysTree(null, null, null, "app");
        if (root != null) {
            clouds = root.getChildren();
        }

        if (clouds == null) {
            return new ArrayList();
        } else {
            Map<String, String> originExtendAppRelMap = this.getOriginExtendAppRelMap();
            Map<String, List<TreeNode>> billNodesMap = this.getBillNodesMap(originExtendAppRelMap);
            Iterator cloudIterator = clouds.iterator();

            // The outer loop body runs only once: the inner loop drains the cloud iterator and the
            // method returns straight after it.
            while(true) {
                while(cloudIterator.hasNext()) {
                    TreeNode cloud = (TreeNode)cloudIterator.next();
                    String cloudNodeId = PREFIX_CLOUD + cloud.getId();
                    cloud.setId(cloudNodeId);
                    cloud.setData("cloud");
                    List<TreeNode> apps = cloud.getChildren();
                    if (apps == null) {
                        // Removal goes through the iterator so the list can shrink while it is
                        // being walked.
                        cloudIterator.remove();
                    } else {
                        Iterator appIterator = apps.iterator();

                        while(appIterator.hasNext()) {
                            TreeNode app = (TreeNode)appIterator.next();
                            String appNodeId = PREFIX_APP + app.getId();
                            app.setId(appNodeId);
                            app.setParentid(cloudNodeId);
                            app.setData("app");
                            // An app missing from the relation map gives a null master id; the
                            // HashMap lookup then returns null and the app is removed below.
                            String masterId = originExtendAppRelMap.get(appNodeId);
                            List<TreeNode> billNodes = billNodesMap.get(masterId);
                            if (billNodes != null && !billNodes.isEmpty()) {
                                // Apps that share a master app receive the same list instance as
                                // their children.
                                app.setChildren(billNodes);
                            } else {
                                appIterator.remove();
                            }
                        }

                        if (apps.isEmpty()) {
                            cloudIterator.remove();
                        }
                    }
                }

                return clouds;
            }
        }
    }

    /**
     * Only enabled rules whose bizobj equals the given entity id are loaded, through the cache,
     * keyed by primary key.
     */
    private Map<Object, DynamicObject> getAduitLogRule(Object billNodeId) {
        Map<Object, DynamicObject> rulesMap = BusinessDataServiceHelper.loadFromCache("al_rule_setting", "number,name,modifyfields", new QFilter[]{new QFilter(BIZ_OBJ, "=", billNodeId), new QFilter("enable", "=", '1')});
        return rulesMap;
    }

    /**
     * In LogORM mode, matching is on bizobjnumber; otherwise it is on bizobj. Both paths keep only
     * logs whose modifyfields is not empty, and return a map keyed by primary key.
     */
    private Map<Object, DynamicObject> getAduitLog(Object billNodeId) {
        Map<Object, DynamicObject> logsMap = new HashMap(16);
        if(isFromEs){
            LogORM logOrm = LogORM.create();
            String selectFields = "id,username,opname,opdate,modifybillno,bizobjname,modifybillid,modifycontent,modifycontent_tag,modifyfields,bizobjnumber";
            QFilter[] filters = new QFilter[] {new QFilter(BIZ_OBJ_NUMBER, "=", billNodeId), new QFilter(MODIFY_FIELDS, "!=", "")};
            DynamicObjectCollection col = logOrm.query(BOS_ADUIT_LOG_NEW,selectFields,filters,1,0);
            for(DynamicObject obj : col){
                // A later row with the same primary key replaces the earlier one in the map.
                logsMap.put(obj.getPkValue(),obj);
            }
        }else {
            logsMap = BusinessDataServiceHelper.loadFromCache("bos_aduit_log_view", "id,modifyfields", new QFilter[]{new QFilter(BIZ_OBJ, "=", billNodeId), new QFilter(MODIFY_FIELDS, "!=", "")});
        }
        return logsMap;
    }

    /**
     * Merges the field keys of all enabled rules for the entity into one duplicate-free array. For
     * example, rule text "x,Name(name),Amount(entry.amount)" yields "name" and "entry.amount".
     * Array order follows the HashSet, not the rules.
     */
    private String[] getAduitLogRuleModifyfields(Object number) {
        List<String> ruleFields = this.getAduitLogRule(number).values().stream().map((v) -> {
            return v.get(MODIFY_FIELDS).toString();
        }).collect(Collectors.toList());
        Set<String> set = new HashSet(16);
        Iterator ruleFieldIterator = ruleFields.iterator();

        while(ruleFieldIterator.hasNext()) {
            String ruleField = (String)ruleFieldIterator.next();
            String[] oldArr = ruleField.split(",");
            // Each entry after the first holds the field key in parentheses at its end
            for(int i = 1; i < oldArr.length; ++i) {
                // Takes the text after the first "(" and drops the final character, assumed to be
                // the closing ")".
                set.add(oldArr[i].substring(oldArr[i].indexOf("(") + 1, oldArr[i].length() - 1));
            }
        }

        String[] array = new String[set.size()];
        return set.toArray(array);
    }

    /**
     * Maps every app node id to the node id of the app whose entities it should show. Type "0"
     * apps map to themselves; any other type maps to "app_" + masterid. This lets extension apps
     * share their master's entity nodes.
     */
    private Map<String, String> getOriginExtendAppRelMap() {

        DynamicObjectCollection allApps = BizAppServiceHelp.getAllBizApps();
        Map<String, String> originExtendAppRelMap = new HashMap();
        Iterator appIterator = allApps.iterator();

        while(appIterator.hasNext()) {
            DynamicObject app = (DynamicObject)appIterator.next();
            String type = app.getString("type");
            String nodeId = PREFIX_APP + app.getString("id");
            if ("0".equals(type)) {
                originExtendAppRelMap.put(nodeId, nodeId);
            } else {
                String masterId = PREFIX_APP + app.getString("masterid");
                originExtendAppRelMap.put(nodeId, masterId);
            }
        }

        return originExtendAppRelMap;
    }

    /**
     * Loads import-enabled, non-template entity objects of the three model types. Each is turned
     * into a tree node: id is the entity id, text is the localized name, parent is "app_" +
     * bizappid.id, and data is the entity number. Nodes are grouped by the master app node id of
     * their app. Entities whose app has no entry in the relation map, or a blank one, are left
     * out.
     */
    private Map<String, List<TreeNode>> getBillNodesMap(Map<String, String> originExtendAppRelMap) {

        Map<String, List<TreeNode>> billNodesMap = new HashMap();
        String fields = "id, number, name, bizappid.id ";
        QFilter modelTypeFilter = new QFilter("modeltype", "in", Arrays.asList("BaseFormModel", "BillFormModel", "QueryListModel"));
        QFilter isTemplateFilter = new QFilter("istemplate", "=", Boolean.FALSE);
        QFilter enableImport = new QFilter("enableimport", "=", Boolean.TRUE);
        QFilter[] filters = {modelTypeFilter, isTemplateFilter, enableImport};
        // The array returned by the run-mode helper, built with the "dentityid" field, replaces
        // the three filters and is what the load uses.
        filters = RunModeServiceHelper.getEntityIdBlacklistFilters(filters, "dentityid");

        DynamicObject[] objects = BusinessDataServiceHelper.load("bos_entityobject", fields, filters);
        int objectCount = objects.length;

        for(int index = 0; index < objectCount; ++index) {
            DynamicObject object = objects[index];
            String nodeId = object.getString("id");
            String name = object.getLocaleString("name").toString();
            String parentId = PREFIX_APP + object.getString("bizappid.id");
            String data = object.getString("number");
            TreeNode node = this.createTreeNode(nodeId, name, parentId, data);
            String masterId = originExtendAppRelMap.get(parentId);
            if (!StringUtils.isBlank(masterId)) {
                List<TreeNode> nodes = billNodesMap.get(masterId);
                if (nodes == null) {
                    nodes = new ArrayList();
                    billNodesMap.put(masterId, nodes);
                }

                nodes.add(node);

            }
        }

        return billNodesMap;
    }

    /**
     * Builds a leaf node with no children; the number stored as data is what the tree keeps for
     * entity nodes.
     */
    private TreeNode createTreeNode(String nodeId, String name, String parentId, String data) {
        TreeNode node = new TreeNode();
        node.setText(name);
        node.setParentid(parentId);
        node.setId(nodeId);
        node.setData(data);
        return node;
    }


    @Override
    public void treeNodeClick(TreeNodeEvent treenodeevent) {
        String nodeId = treenodeevent.getNodeId().toString();
        this.getPageCache().put("nodeId", nodeId);
        super.treeNodeClick(treenodeevent);
    }


    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        String nodeId = e.getNodeId().toString();
        QFilter filter = null;
        String bizObj = BIZ_OBJ;
        if(isFromEs){
            bizObj = BIZ_OBJ_NUMBER;
        }
        if (nodeId.contains(PREFIX_CLOUD)) {
            // substringAfter cuts at the first underscore, so "cloud_ABC" gives "ABC"; the same
            // holds for "app_" below.
            String cloudId = StringUtils.substringAfter(nodeId, "_");
            filter = new QFilter(bizObj, "in", this.getBillIdInCloud(cloudId));
        } else if (nodeId.contains(PREFIX_APP)) {
            String appId = StringUtils.substringAfter(nodeId, "_");
            filter = new QFilter(bizObj, "in", this.getBillIdInApp(appId));
        } else if (!this.isTopNodeId(nodeId)) {
            if (nodeId.contains(_ADUIT_RULE_)) {
                // For a node id such as "123_aduitRule_x", the split keeps "123" as the entity
                // whose logs and rules are compared.
                String parentNodeId = nodeId.split(_ADUIT_RULE_)[0];
                List<Object> pkId = new ArrayList();
                Map<Object, DynamicObject> logsMap = this.getAduitLog(parentNodeId);
                Iterator logsIterator = logsMap.entrySet().iterator();

                while(logsIterator.hasNext()) {
                    Map.Entry<Object, DynamicObject> entry = (Map.Entry)logsIterator.next();
                    DynamicObject log = entry.getValue();
                    String modifyfields = log.getString(MODIFY_FIELDS);
                    String[] modifyfieldsArr = modifyfields.split(",");
                    Set<String> set = new HashSet(16);

                    // The first comma-separated entry is skipped. A three-part dotted key such as
                    // "a.b.c" is reduced to "b.c", so it can equal a rule key of the form
                    // "entry.field"; other keys are kept as they are.
                    for(int i = 1; i < modifyfieldsArr.length; ++i) {
                        String[] fieldSplit = modifyfieldsArr[i].split("\\.");
                        if (fieldSplit.length == 3) {
                            set.add(fieldSplit[1] + "." + fieldSplit[2]);
                        } else {
                            set.add(modifyfieldsArr[i]);
                        }
                    }

                    String[] array = new String[set.size()];
                    // A log is kept when it shares at least one field key with the merged rule
                    // keys of the same entity.
                    if (!Collections.disjoint(Arrays.asList(set.toArray(array)), Arrays.asList(this.getAduitLogRuleModifyfields(parentNodeId)))) {
                        pkId.add(log.getPkValue());
                    }
                }

                BillList billlist = (BillList)this.getView().getControl("billlistap");
                // In this branch the id filter goes straight onto the bill list control, and the
                // event filter stays null.
                billlist.setFilter(new QFilter("id", "in", pkId));
            } else {
                filter = new QFilter(bizObj, "=", nodeId);
            }
        }

        e.addQFilter(filter);
        // The event is flagged cancelled after the filter, null or not, has been added.
        e.setCancel(true);
    }

    /**
     * Returns the ids of bill-form and base-form main entities whose app id equals appId, read
     * from the metadata route; appId is passed as a VARCHAR parameter, not joined into the SQL
     * text.
     */
    private List<String> getBillIdInApp(String appId) {
        SqlParameter[] param = new SqlParameter[]{new SqlParameter(":FBIZAPPID", java.sql.Types.VARCHAR, appId)

        };
        String strSQL = "SELECT FID FROM t_meta_mainentityinfo WHERE FBIZAPPID = ? AND (FMODELTYPE = 'BillFormModel' OR FMODELTYPE = 'BaseFormModel') ";
        ResultSetHandler<List<String>> action = rs -> {
            List<String> tempIdList = new ArrayList<>(10);
            while(rs.next()) {
                tempIdList.add(rs.getString("FID"));
            }
            return tempIdList;
        };
        return DB.query(DBRoute.meta, strSQL, param, action);
    }

    /**
     * Returns main-entity ids for every app in the cloud, with no model-type restriction. Because
     * both joins are LEFT JOINs, a cloud without apps, or an app without entities, adds a null FID
     * to the list.
     */
    private List<String> getBillIdInCloud(String cloudId) {
        SqlParameter[] param = new SqlParameter[]{new SqlParameter(":FID", java.sql.Types.VARCHAR, cloudId)

        };
        String strSQL = "SELECT C.FID FROM t_meta_bizcloud A LEFT JOIN t_meta_bizapp B ON A.FID = B.FBIZCLOUDID LEFT JOIN t_meta_mainentityinfo C  ON C.FBIZAPPID = B.FID WHERE A.FID = ?";
        ResultSetHandler<List<String>> action = rs -> {
            List<String> tempIdList = new ArrayList<>(10);
            while(rs.next()) {
                tempIdList.add(rs.getString("FID"));
            }
            return tempIdList;
        };
        return DB.query(DBRoute.meta, strSQL, param, action);
    }

    /**
     * The root id is the "-1" given in initTree.
     */
    private boolean isTopNodeId(String currNodeId) {
        return currNodeId.equals(this.getTreeModel().getRoot().getId());
    }

    /**
     * With isSetAll false, "new" and the edit/delete pair get opposite states: (true, false)
     * enables new and disables edit and delete.
     */
    private void setBarItemEnable(boolean enable, boolean isSetAll) {
        if (isSetAll) {
            this.getView().setEnable(enable, new String[]{BTN_NEW,BTN_EDIT,BTN_DELETE});
        } else {
            this.getView().setEnable(enable, new String[]{BTN_NEW});
            this.getView().setEnable(!enable, new String[]{BTN_EDIT,BTN_DELETE});
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String currentNodeId = (String)this.getTreeModel().getCurrentNodeId();
        if (this.getTreeModel().getRoot().getId().equals(currentNodeId)) {

            TreeNode root = this.getTreeModel().getRoot();
            this.getTreeModel().setCurrentNodeId(root.getId());
            this.getTreeListView().getTreeView().focusNode(root);
        }

    }



    /**
     * Handles four custom operation keys. Each one runs its own handling and then cancels the
     * standard operation; any other key passes through untouched. The view operations use only the
     * first selected primary key.
     */
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {

        if (args.getSource() instanceof FormOperate) {
            FormOperate operate = (FormOperate)args.getSource();
            String operateKey = operate.getOperateKey();
            Object[] pks = args.getListSelectedData().getPrimaryKeyValues();
            List<Object> pkId = Arrays.asList(pks);
            switch (operateKey) {
                case "viewdetails":
                    this.viewDetails( pkId);
                    args.setCancel(true);
                    break;
                case "viewhistorylog":
                    this.viewHistoryLog(pkId);
                    args.setCancel(true);
                    break;
                case "synsdata":
                    this.synsData();
                    args.setCancel(true);
                    break;
                case "synsdatatoes":
                    this.synsDataToEs();
                    args.setCancel(true);
                    break;
            }


        }

    }

    /**
     * Dispatches a realtime job in the "log" app that runs AduitLogTask; no result is awaited
     * here.
     */
    private void synsData() {
        JobInfo jobInfo = this.getJobInfo();
        ScheduleServiceHelper.dispatch(jobInfo);
    }

    /**
     * Same as synsData, but the job runs AduitLogTaskToEs.
     */
    private void synsDataToEs() {
        JobInfo jobInfo = this.getSyncToEsJobInfo();
        ScheduleServiceHelper.dispatch(jobInfo);
    }

    private JobInfo getJobInfo() {
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId("log");
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setName("synsData");
        jobInfo.setNumber("synsdata");
        jobInfo.setTaskClassname("kd.bos.form.plugin.aduitlog.AduitLogTask");
        return jobInfo;
    }

    private JobInfo getSyncToEsJobInfo() {
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId("log");
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setName("synsDataToES");
        jobInfo.setNumber("synsdatatoes");
        jobInfo.setTaskClassname("kd.bos.form.plugin.aduitlog.AduitLogTaskToEs");
        return jobInfo;
    }

    /**
     * Opens the history list for the bill behind the first selected log. The log is read from the
     * active store, and the base id is matched with both suffixes. For example, "1001+" becomes
     * "1001", and the filter is "1001", "1001+" and "1001-". The page id joins the current page id
     * and the base id, so it is the same each time for one bill. In LogORM mode,
     * bos_history_log_new is opened with the esAduitLog custom parameter.
     */
    private void viewHistoryLog(List<Object> pkId) {
        String historyBillFormId = "bos_history_log_view";
        DynamicObject object = null;
        if (isFromEs){
            historyBillFormId = "bos_history_log_new";
            LogORM logOrm = LogORM.create();
            String selectFields = "id,username,opname,opdate,modifybillno,bizobjname,modifybillid,modifycontent,modifycontent_tag,modifyfields,bizobjnumber";
            QFilter[] filters = new QFilter[] {new QFilter("id", "=", pkId.get(0))};
            DynamicObjectCollection col = logOrm.query(BOS_ADUIT_LOG_NEW,selectFields,filters,1,0);
            object = col.get(0);
        }else {
            object = BusinessDataServiceHelper.loadSingle(pkId.get(0), BOS_ADUIT_LOG);
        }
        ListShowParameter lsp = new ListShowParameter();
        lsp.setFormId("bos_list");
        lsp.setBillFormId(historyBillFormId);
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        String modifybillid = object.get(KEY_MODIFYBILLID).toString();
        // Only one trailing "+" or "-" is removed, so the base id is the same whichever operation
        // the selected log records.
        if(modifybillid.endsWith("+") || modifybillid.endsWith("-")){
             modifybillid = modifybillid.substring(0,object.get(KEY_MODIFYBILLID).toString().length() -1);
        }
        listFilterParameter.setFilter(new QFilter(KEY_MODIFYBILLID, "in", new String[]{modifybillid, modifybillid +"+", modifybillid +"-"}));
        lsp.setListFilterParameter(listFilterParameter);
        lsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        String pageId = this.getView().getPageId() + "_" + modifybillid;
        lsp.setPageId(pageId);
        if(isFromEs){
            lsp.setCustomParam("aduitLog","esAduitLog");
        }
        this.getView().showForm(lsp);
    }

    /**
     * Opens the detail form as a modal, given the first selected primary key. Every opdate filter
     * currently on the list is passed along too. The first one is taken through copy() and any
     * later ones are joined to it with and(), then the result is sent in serialized form. In
     * LogORM mode the esAduitLog custom parameter is added as well.
     */
    private void viewDetails(List<Object> pkId) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("bos_aduit_log_detail");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCustomParam("pkId", pkId.get(0));
        BillList billList = (BillList)this.getView().getControl("billlistap");
        QFilter qf = null;
        Iterator filterIterator = billList.generalFilterParameter().getQFilters().iterator();

        while(filterIterator.hasNext()) {
            QFilter qFilter = (QFilter)filterIterator.next();
            if ("opdate".equals(qFilter.getProperty())) {
                if (qf == null) {
                    qf = qFilter.copy();
                } else {
                    qf.and(qFilter);
                }
            }
        }

        if (qf != null) {
            fsp.setCustomParam("qfilter_opdate", qf.toSerializedString());
        }
        if(isFromEs){
            fsp.setCustomParam("aduitLog","esAduitLog");
        }
        this.getView().showForm(fsp);
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        args.addCustomQFilter(new QFilter("modeltype", "in", new String[]{"BillFormModel", "BaseFormModel"}));
        super.filterContainerBeforeF7Select(args);
    }

    /**
     * For the modifybillid column, the shown text is replaced by a localized operation label
     * chosen by suffix. "+" gives the add label, "-" the delete label, and anything else the
     * modify label; for example, "1001-" shows delete.
     */
    public void packageData(PackageDataEvent e) {
        ColumnDesc columnDesc = (ColumnDesc)e.getSource();
        if (KEY_MODIFYBILLID.equals(columnDesc.getKey())) {
            String v = (String)e.getFormatValue();
            if (v.endsWith("+")) {
                e.setFormatValue(ResManager.loadKDString("新增", "AduitLogListPlugin_0", BOS_FORM_BUSINESS, new Object[0]));
            } else if (v.endsWith("-")) {
                e.setFormatValue(ResManager.loadKDString("删除", "AduitLogListPlugin_1", BOS_FORM_BUSINESS, new Object[0]));
            } else {
                e.setFormatValue(ResManager.loadKDString("修改", "AduitLogListPlugin_2", BOS_FORM_BUSINESS, new Object[0]));
            }
        }

    }



    @Override
    public void setFilter(SetFilterEvent e) {
        List<QFilter> qfilters = e.getQFilters();
        boolean check = this.check(qfilters);
        if (!check) {
            throw new KDBizException(String.format(ResManager.loadKDString("操作时间查询范围不能超过%d个月。", "AduitLogListPlugin_4", BOS_FORM_BUSINESS, new Object[0]), 3));
        }
    }

    /**
     * Checks every filter on the operation-time field (optime, or opdate in LogORM mode) that has
     * nested parts. Its first two quoted values are parsed as start and end times. Each matching
     * filter overwrites the result, so the last one decides. An empty or null list passes.
     */
    private boolean check(List<QFilter> qfilters) {
        int intervalMonth = 3;
        boolean checkResult = true;
        if (qfilters != null && !qfilters.isEmpty()) {
            String operateTimeFieldName = "optime";
            if(isFromEs){
                operateTimeFieldName = "opdate";
            }
            Iterator filterIterator = qfilters.iterator();

            while(filterIterator.hasNext()) {
                QFilter filter = (QFilter)filterIterator.next();
                if (operateTimeFieldName.equals(filter.getProperty())) {
                    String filterStr = filter.toString();
                    List qfilterNests = filter.getNests(true);
                    if (qfilterNests != null && !qfilterNests.isEmpty()) {
                        String startTime = null;
                        String endTime = null;
                        // The start and end times are the first two single-quoted values in the filter text
                        filterStr = filterStr.substring(filterStr.indexOf(39) + 1);
                        startTime = filterStr.substring(0, filterStr.indexOf(39));
                        // These two cuts skip the quote closing the start value and the quote
                        // opening the end value, leaving the end time in front.
                        filterStr = filterStr.substring(filterStr.indexOf(39) + 1);
                        filterStr = filterStr.substring(filterStr.indexOf(39) + 1);
                        endTime = filterStr.substring(0, filterStr.indexOf(39));

                        try {
                            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                            LocalDateTime start = LocalDateTime.parse(startTime, dateTimeFormatter);
                            LocalDateTime end = LocalDateTime.parse(endTime, dateTimeFormatter);
                            long duration = ChronoUnit.DAYS.between(start, end);
                            // The limit is 3 × 31 = 93 days. DAYS.between counts whole days, so a
                            // span of 93 days and 23 hours still passes, while 94 days fails.
                            if (duration > intervalMonth * 31) {
                                checkResult = false;
                            } else {
                                checkResult = true;
                            }
                        } catch (Exception ex) {
                            // A value that does not parse as "yyyy-MM-dd HH:mm:ss" ends the check
                            // at once, returning whatever result earlier filters left.
                            return checkResult;
                        }
                    }
                }
            }

            return checkResult;
        } else {
            return true;
        }
    }
}
