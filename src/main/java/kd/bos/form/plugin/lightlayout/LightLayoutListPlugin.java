/*
 * Lists the bill and base form designs of the apps picked in a cloud/app tree in an entry grid,
 * and lets the user open, delete or preview each form's light layout extension. The tree comes
 * from the runtime subsystem tree, with node ids prefixed so getBillModels can tell a cloud from
 * an app. A node click, toolbar refresh or search calls refreshView, which runs getBillModels
 * against the meta database and rewrites every grid row. The page cache key "currnode" holds the
 * node whose rows are shown, so clicking that node again does not reload the grid. The grid's
 * package listener reads each row's creator and nomobile values to hide the delete and mobile
 * buttons.
 */
package kd.bos.form.plugin.lightlayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.db.SqlParameter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.CollectionUtils;

public class LightLayoutListPlugin extends AbstractFormPlugin implements TreeNodeClickListener, SearchEnterListener {

    private static final Log logger = LogFactory.getLog(LightLayoutListPlugin.class);
    private static final String KEY_TREEVIEWAP = "treeviewap";
    /**
     * Page cache key for the id of the node whose forms fill the grid. refreshNodeTree, itemClick
     * and search write it.
     */
    private static final String CACHEID_CURRNODE = "currnode";
    private static final String PREFIX_APP = "app_";
    private static final String PREFIX_CLOUD = "cloud_";
    private static final String BOS_FORM_BUSINESS = "bos-form-business";
    /**
     * The root id has neither prefix, so getBillModels treats the root as "no app chosen" unless
     * search text is given.
     */
    private static final String ROOT_NODE_ID = "";

    public static final String ENTRYENTITY = "entryentity";
    public static final String BOS_LIGHTLAYOUT = "bos_lightlayout";
    public static final String NUMBER = "number";
    public static final String DODEL = "dodel";
    public static final String CREATOR = "creator";
    public static final String BILLPREVIEW = "billpreview";
    public static final String LISTPREVIEW = "listpreview";
    public static final String MOBILEPREVIEW = "mobilepreview";
    public static final String MOBILELISTPREVIEW = "mobilelistpreview";

    /**
     * Light layout lookups by number go through this field. getLightLayoutByNumber and
     * getBillModels use it, but confirmCallBack calls BusinessDataReader directly.
     */
    private IBusinessDataReader businessDataReader = new IBusinessDataReader() {
        @Override
        public Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
            return BusinessDataReader.loadFromCache(entityName, filters);
        }
    };

    interface IBusinessDataReader {
        Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters);
    }

    @Override
    public void initialize() {
        super.initialize();

        EntryGrid entryGrid = this.getControl(ENTRYENTITY);
        // Runs as each grid row is packaged for the client. It changes only the visibility of the
        // operation items built for that row.
        entryGrid.addPackageDataListener(evt -> {
            if (evt.getSource() instanceof OperationColumn) {
                if ("op".equals(((OperationColumn) evt.getSource()).getKey())) {
                    // 隐藏删除操作
                    List<OperationColItem> opItems = (List<OperationColItem>) evt.getFormatValue();
                    // Creator is filled only when a bos_lightlayout record exists for the row's
                    // number. A blank creator therefore means there is no extension to delete.
                    String creator = evt.getRowData().getString(CREATOR);
                    for (OperationColItem item : opItems) {
                        if (StringUtils.isBlank(creator) && DODEL.equals(item.getOperationKey())) {
                            item.setVisible(Boolean.FALSE);
                        }
                    }
                } else if (("operationcolumnap").endsWith(((OperationColumn) evt.getSource()).getKey())) {
                    // 隐藏无移动端的按钮
                    List<OperationColItem> opItems = (List<OperationColItem>) evt.getFormatValue();
                    // Comes from BillModel.isNoMobile, which is false only when a form numbered
                    // "<number>_mob" was found.
                    boolean nomobile = evt.getRowData().getBoolean("nomobile");
                    if (nomobile) {
                        for (OperationColItem item : opItems) {
                            if (item.getOperationKey().startsWith("mobile")) {
                                item.setVisible(Boolean.FALSE);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        TreeView tView = (TreeView)this.getControl("treeviewap");
        tView.addTreeNodeClickListener(this);

        // Clicks on the tbar_main toolbar arrive in itemClick.
        addItemClickListeners("tbar_main");

        // 模型名称或编码搜索
        Search search = (Search)this.getControl("search");
        search.addEnterListener(this);

        // 云名称或应用名称
        Search searchCloud = (Search)this.getControl("searchcloud");
        searchCloud.addEnterListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        TreeView treeView = (TreeView)this.getControl(KEY_TREEVIEWAP);
        TreeNode root = this.getSubsysTreeNodes();
        treeView.addNode(root);
        // 聚焦第一个节点
        if (!root.getChildren().isEmpty()) {
            TreeNode focuNode = root.getChildren().get(0);
            treeView.focusNode(focuNode);
            // Loads the first cloud's forms and records that cloud as the current node.
            refreshNodeTree(focuNode.getId());
        }
    }

    private TreeNode getSubsysTreeNodes() {
        TreeNode root = new TreeNode();
        root.setId(ROOT_NODE_ID);
        root.setText(ResManager.loadKDString("全部", "LightLayoutListPlugin_0", BOS_FORM_BUSINESS));
        root.setParentid("");
        root.setIsOpened(true);
        // getCloudNodes can return an empty list, and then the root has no children.
        root.addChildren(getCloudNodes());
        return root;
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);

        // Refresh rebuilds the whole tree, in case clouds or apps changed, and reloads the grid
        // for the cached node. If that node is gone it falls back to the root, which without
        // search text shows no rows.
        if (evt.getItemKey().equals("refresh")) {
            TreeNode rootNode = getSubsysTreeNodes();
            TreeView tView = (TreeView)this.getControl("treeviewap");
            tView.updateNode(rootNode);

            String currNodeId = this.getPageCache().get(CACHEID_CURRNODE);
            TreeNode currentNode = rootNode.getTreeNode(currNodeId);
            if (currentNode == null) {
                currentNode = rootNode;
            }
            tView.focusNode(currentNode);
            refreshView(currentNode.getId(), "");
            // Stores the previously cached id again, not the id of the node that was actually
            // focused.
            this.getPageCache().put(CACHEID_CURRNODE, currNodeId);
            return;
        }
        if (BILLPREVIEW.equals(evt.getItemKey()) || LISTPREVIEW.equals(evt.getItemKey())
            || MOBILEPREVIEW.equals(evt.getItemKey()) || MOBILELISTPREVIEW.equals(evt.getItemKey())) {
            doPreview(evt.getItemKey());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        switch (args.getOperateKey()) {
            // Opens the bos_lightlayout editor as a modal for the current row's form number. If an
            // extension record already exists it opens that record for editing, otherwise a new
            // one. Closing the editor triggers closedCallBack with action "doext".
            case "doext": {
                String number = (String)this.getModel().getValue(NUMBER);
                BaseShowParameter formShowParameter = new BaseShowParameter();
                formShowParameter.setCustomParam("formid", number);
                formShowParameter.setFormId(BOS_LIGHTLAYOUT);
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                formShowParameter.setCloseCallBack(new CloseCallBack(this, "doext"));
                DynamicObject data = getLightLayoutByNumber(number);
                if (data != null) {
                    formShowParameter.setPkId(data.get("id"));
                    formShowParameter.setBillStatus(BillOperationStatus.EDIT);
                }
                this.getView().showForm(formShowParameter);
                break;
            }
            case DODEL: {
                String number = (String)this.getModel().getValue(NUMBER);
                // A blank number means no row is selected. The delete itself waits for
                // confirmCallBack.
                if (StringUtils.isBlank(number)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择行。", "LightLayoutListPlugin_2", BOS_FORM_BUSINESS));
                    return;
                }
                this.getView().showConfirm(ResManager.loadKDString("是否删除该扩展?", "LightLayoutListPlugin_3", BOS_FORM_BUSINESS),
                    MessageBoxOptions.YesNo, new ConfirmCallBackListener(DODEL, this));
                break;
            }
            case BILLPREVIEW:
            case LISTPREVIEW:
            case MOBILEPREVIEW:
            case MOBILELISTPREVIEW:
                doPreview(args.getOperateKey());
                break;
            default:
                break;
        }
    }

    /**
     * Each of the four preview keys must match a PREVIEW_TYPE constant of the same name, because
     * Enum.valueOf throws IllegalArgumentException for an unknown name.
     */
    private void doPreview(String opKey) {
        // 预览
        String number = (String)this.getModel().getValue(NUMBER);
        if (StringUtils.isNotBlank(number)) {
            FormShowParameter formShowParameter = LightLayoutUtil.preview(number,
                LightLayoutUtil.PREVIEW_TYPE.valueOf(opKey));
            // LightLayoutUtil.preview may return null, and then nothing is shown and no tip
            // appears.
            if (formShowParameter != null) {
                this.getView().showForm(formShowParameter);
            }
            return;
        }
        this.getView().showTipNotification(ResManager.loadKDString("请选择行。", "LightLayoutListPlugin_2", BOS_FORM_BUSINESS));
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        // After the editor closes, the record is read again. If it now exists, its creator name
        // and create time are written into the current row. The non-blank creator makes the delete
        // button visible again when only that row is repainted.
        if ("doext".equals(evt.getActionId())) {
            String number = (String)this.getModel().getValue(NUMBER);
            DynamicObject data = getLightLayoutByNumber(number);
            if (data != null) {
                int current = this.getModel().getEntryCurrentRowIndex(ENTRYENTITY);
                // Assumes every stored extension has a creator reference.
                this.getModel().setValue(CREATOR, data.getDynamicObject(CREATOR).getString("name"), current);
                this.getModel().setValue("createtime", data.getDate("createtime"), current);
                this.getView().updateView(ENTRYENTITY, current);
            }
        }
    }

    /**
     * Returns null when no record has the number. When several share it, the one returned depends
     * on the map's iteration order.
     */
    private DynamicObject getLightLayoutByNumber(String number) {
        QFilter[] qFilters = {new QFilter(NUMBER, "=", number)};
        Map<Object, DynamicObject> data = businessDataReader.loadFromCache(BOS_LIGHTLAYOUT, qFilters);
        return data.isEmpty() ? null : data.values().iterator().next();
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        // Only a Yes answer to the DODEL confirmation deletes. Any other result leaves the data
        // unchanged.
        if (DODEL.equals(evt.getCallBackId()) && evt.getResult() == MessageBoxResult.Yes) {
            String number = (String)this.getModel().getValue(NUMBER);
            QFilter[] qFilters = {new QFilter(NUMBER, "=", number)};
            // Loads only the id field. Every record with this number is deleted in one delete
            // operation.
            Map<Object, DynamicObject> layouts = BusinessDataReader.loadFromCache(BOS_LIGHTLAYOUT, "id", qFilters);
            Object[] pks = layouts.keySet().toArray();
            OperationResult result =
                OperationServiceHelper.executeOperate("delete", BOS_LIGHTLAYOUT, pks, OperateOption.create());
            if (result.isSuccess()) {
                EntryGrid grid = (EntryGrid)this.getView().getControl(ENTRYENTITY);
                int current = this.getModel().getEntryCurrentRowIndex(ENTRYENTITY);
                // On success the row stays in the grid, because the form design still exists. Only
                // its delete item is hidden and its creator and time are blanked, so the row looks
                // as if no extension exists.
                grid.hideOperateItems("op", current, Collections.singletonList(DODEL));
                this.getModel().setValue(CREATOR, "", current);
                this.getModel().setValue("createtime", "", current);
                this.getView().updateView(ENTRYENTITY, current);
            } else {
                this.getView().showOperationResult(result);
            }
        }
    }

    private List<TreeNode> getCloudNodes() {
        // The children of the returned root are clouds, and their children are apps.
        TreeNode root = (TreeNode)BizAppServiceHelp.getRuntimeSubsysTree(null, null, null, "app");
        List<TreeNode> clouds = null;
        if (root != null) {
            clouds = root.getChildren();
        }
        if (clouds == null) {
            // With no tree or no clouds, the root node gets no children.
            return new ArrayList<>(0);
        }
        Iterator<TreeNode> cloudIterator = clouds.iterator();
        // An iterator is used so clouds without apps can be removed while looping; List.remove
        // here would throw ConcurrentModificationException.
        while (cloudIterator.hasNext()) {
            TreeNode cloud = cloudIterator.next();
            // Prefixing lets getBillModels choose the query by node id. For example, cloud id "C1"
            // becomes "cloud_C1", and its app "A1" becomes "app_A1" with parent "cloud_C1".
            final String cloudNodeId = PREFIX_CLOUD + cloud.getId();
            cloud.setId(cloudNodeId);
            cloud.setData("cloud");
            List<TreeNode> apps = cloud.getChildren();
            if (apps == null) {
                cloudIterator.remove();
                continue;
            }
            for (TreeNode app : apps) {
                final String appNodeId = PREFIX_APP + app.getId();
                app.setId(appNodeId);
                app.setParentid(cloudNodeId);
                app.setData("app");
            }
        }
        return clouds;
    }

    public void treeNodeClick(TreeNodeEvent e) {
        String newNodeId = (String)e.getNodeId();
        refreshNodeTree(newNodeId);
    }

    private void refreshNodeTree(String newNodeId) {
        String currNodeId = this.getPageCache().get(CACHEID_CURRNODE);
        // Clicking the node already shown does nothing. Because the id is cached only after
        // refreshView succeeds, a failed load is retried on the next click.
        if (newNodeId.equals(currNodeId)) {
            return;
        }

        refreshView(newNodeId, "");

        this.getPageCache().put(CACHEID_CURRNODE, newNodeId);
    }

    private void refreshView(final String nodeId, final String searchText) {

        List<BillModel> list = getBillModels(nodeId, searchText);
        // The bulk fill runs between beginInit and endInit. All rows are then repainted at once by
        // updateView.
        this.getModel().beginInit();
        this.getModel().deleteEntryData(ENTRYENTITY);
        if (!list.isEmpty()) {
            // Rows are created in one batch and filled by index i, so grid order follows the
            // number order of the query.
            this.getModel().batchCreateNewEntryRow(ENTRYENTITY, list.size());
            int i = 0;
            for (BillModel billObj : list) {
                this.getModel().setValue(NUMBER, billObj.number, i);
                this.getModel().setValue("name", billObj.name, i);
                this.getModel().setValue("modeltype", billObj.modelType, i);
                this.getModel().setValue(CREATOR, billObj.creator, i);
                this.getModel().setValue("createtime", billObj.createDate, i);
                this.getModel().setValue("nomobile", billObj.isNoMobile, i);
                i++;
            }
        }
        this.getModel().endInit();
        this.getView().updateView(ENTRYENTITY);

    }

    private List<Object> loadAppIds(String appId) {
        // Returns the ids of bizapp rows whose FMasterId is the given app and whose FType is "2",
        // plus the app id itself. The result is never empty.
        String sql = "SELECT FID FROM t_meta_bizapp WHERE FMasterId = ? AND FType = ? ";

        SqlParameter[] param = new SqlParameter[] {
            new SqlParameter(":FMasterId", java.sql.Types.VARCHAR, appId),
            new SqlParameter(":FType", java.sql.Types.VARCHAR, "2")
        };

        ResultSetHandler<List<Object>> action = rs -> {
            List<Object> tempIdList = new ArrayList<>(10);
            while (rs.next()) {
                tempIdList.add(rs.getString("FID"));
            }
            return tempIdList;
        };

        List<Object> appIds = DB.query(DBRoute.meta, sql, param, action);
        // Relies on the handler returning a mutable ArrayList.
        appIds.add(appId);
        return appIds;
    }

    private List<Object> loadAppIdsByCloudId(String cloudId) {

        SqlBuilder sql = new SqlBuilder();
        // Only apps with deploy status '2' and visible '1' are kept.
        sql.append("SELECT B.FID FROM t_meta_bizcloud A INNER JOIN t_meta_bizapp B ON A.FID = B.FBIZCLOUDID ")
            .append(" WHERE  b.FDeployStatus ='2' and b.fvisible = '1' ");

        // A blank cloudId drops the cloud filter, which returns all deployed visible apps across
        // all clouds. search uses this for root-level searches.
        if (StringUtils.isNotBlank(cloudId)) {
            sql.append(" and A.FID = ? ", cloudId);
        }

        ResultSetHandler<List<Object>> action = rs -> {
            List<Object> tempIdList = new ArrayList<>(10);
            while (rs.next()) {
                tempIdList.add(rs.getString("FID"));
            }
            return tempIdList;
        };

        return DB.query(DBRoute.meta, sql, action);
    }

    private List<BillModel> getBillModels(final String nodeId, final String searchText) {
        List<Object> appIds;

        // substringAfter cuts at the first underscore only, so "app_abc_def" gives app id
        // "abc_def".
        if (nodeId.startsWith(PREFIX_CLOUD)) {
            String cloudId = StringUtils.substringAfter(nodeId, "_");
            appIds = loadAppIdsByCloudId(cloudId);
        } else if (nodeId.startsWith(PREFIX_APP)) {
            String appId = StringUtils.substringAfter(nodeId, "_");
            appIds = loadAppIds(appId);
        } else {
            // The root without search text yields no app ids and an empty grid. With search text
            // it searches every app.
            if (StringUtils.isNotBlank(searchText)) {
                appIds = loadAppIdsByCloudId("");
            } else {
                appIds = new ArrayList<>(0);
            }
        }
        if (appIds.isEmpty()) {
            return new ArrayList<>(0);
        }

        SqlBuilder sql = new SqlBuilder();
        // Reads localized names in the current language. A design whose fid differs from its
        // fentityid is reported as model type 'Layout'. Rows are limited to bill and base form
        // models that are not kdprod, in the chosen apps.
        sql.append(" select  t1.fid, case when t1.fid <> t1.fentityid then "
            + "'Layout' else t1.fmodeltype end  as fmodeltype" + ",t1.fnumber,t2.fname ").append(" from "
                + "t_meta_formdesign t1 inner join t_meta_formdesign_l  t2 on t1.FID = t2.FID ")
            .append(" and t2.FLocaleId = ?", Lang.get())
            .append(
                "where  (")
            .append(
                "t1.fid <> t1.fentityid  or t1.fmasterid " + "= ' ') "
                    + " and  t1.fmodeltype in ('BillFormModel','BaseFormModel') "
                    + " and t1.fisv <> 'kdprod' ")
            .appendIn(" and t1.FBizAppId ", appIds);

        if (StringUtils.isNotBlank(searchText)) {
            // Both patterns wrap the text in %, so any substring of the number or name matches.
            sql.append(" and ( t1.fnumber like ? ", "%" + searchText + "%");
            sql.append(" or  t2.fname like ? ", "%" + searchText + "%");
            sql.append(")");
        }
        sql.append(" order by t1.fnumber");
        List<BillModel> list = DB.query(DBRoute.meta, sql, rs -> {
            List<BillModel> ret = new ArrayList<>(16);
            while (rs.next()) {
                BillModel billModel = new BillModel(rs.getString("fid"), rs.getString("fnumber"),
                    rs.getString("fname"), rs.getString("fmodeltype"));
                ret.add(billModel);
            }
            return ret;
        });
        if (list.isEmpty()) {
            return list;
        }

        List<String> numberList = new ArrayList<>(16);
        for (BillModel billModel : list) {
            numberList.add(billModel.number);
        }
        QFilter[] qFilters = {new QFilter(NUMBER, "in", numberList)};
        Map<Object, DynamicObject> lightlayout = businessDataReader.loadFromCache(BOS_LIGHTLAYOUT, qFilters);
        // Keyed by number. If several records share a number, the last one iterated wins.
        Map<String, DynamicObject> numberMap = new HashMap<>(lightlayout.size());
        for (Map.Entry<Object, DynamicObject> keyValue : lightlayout.entrySet()) {
            numberMap.put(keyValue.getValue().getString(NUMBER), keyValue.getValue());
        }
        for (BillModel billModel : list) {
            DynamicObject data = numberMap.get(billModel.number);
            // Forms without an extension keep a null creator and date, which later hides their
            // delete button.
            if (data != null) {
                billModel.creator = data.getDynamicObject(CREATOR).getString("name");
                billModel.createDate = data.getDate("createtime");
            }
        }
        List<Object> mobileNumberList = new ArrayList<>(16);
        for (BillModel billModel : list) {
            // The mobile form for number "sal_order" would be "sal_order_mob", so all candidates
            // are checked in one IN query.
            mobileNumberList.add(billModel.number + "_mob");
        }
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select distinct fnumber from t_meta_form where").appendIn(" fnumber  ", mobileNumberList);
        Set<String> set = DB.query(DBRoute.meta, sqlBuilder, rs -> {
            Set<String> s = new HashSet<>(8);
            while (rs.next()) {
                s.add(rs.getString("fnumber"));
            }
            return s;
        });
        for (BillModel billModel : list) {
            if (set.contains(billModel.number + "_mob")) {
                // 存在对应的移动端表单
                billModel.isNoMobile = false;
            }
        }
        return list;
    }

    @Override
    public void search(SearchEnterEvent e) {
        Search search = (Search)e.getSource();

        // The "search" box searches forms at root level. It focuses the root, caches the root id
        // so a later node click reloads, and passes the text to getBillModels.
        if (StringUtils.equals("search", search.getKey())) {
            TreeView tView = (TreeView)this.getControl("treeviewap");
            TreeNode rootNode = new TreeNode();
            rootNode.setId(ROOT_NODE_ID);
            tView.focusNode(rootNode);
            this.getPageCache().put(CACHEID_CURRNODE, ROOT_NODE_ID);
            refreshView(ROOT_NODE_ID, e.getText());
        } else if (StringUtils.equals("searchcloud", search.getKey())) {
            String searchText = e.getText();

            TreeNode rootNode = getSubsysTreeNodes();

            if (StringUtils.isNotBlank(searchText)) {
                List<TreeNode> newChildNodes = new ArrayList<TreeNode>(10);

                if (CollectionUtils.isNotEmpty(rootNode.getChildren())) {
                    for (TreeNode node : rootNode.getChildren()) {
                        String name = node.getText();
                        // The match is a case-sensitive String.contains. A matching cloud is kept
                        // with all its apps. Otherwise it is kept only when some app matches, and
                        // then with just those apps. For example, searching "Sales" keeps a cloud
                        // "Supply" whose apps are "Sales Order" and "Stock", with "Sales Order"
                        // alone.
                        if (name.contains(searchText)) {
                            newChildNodes.add(node);
                        } else if (CollectionUtils.isNotEmpty(node.getChildren())) {
                            List<TreeNode> childNodes = new ArrayList<TreeNode>(16);
                            for (TreeNode child : node.getChildren()) {
                                if (child.getText().contains(searchText)) {
                                    childNodes.add(child);
                                }
                            }
                            if (CollectionUtils.isNotEmpty(childNodes)) {
                                node.setChildren(childNodes);
                                newChildNodes.add(node);
                            }
                        }

                    }
                }
                rootNode.setChildren(newChildNodes);
            }
            TreeView treeView = (TreeView)this.getControl(KEY_TREEVIEWAP);
            treeView.updateNode(rootNode);
        }

    }

    /**
     * Holds one grid row read from the meta database, which getBillModels then adds extension and
     * mobile details to.
     */
    private static class BillModel {
        public String id;
        public String number;
        public String name;
        public String modelType;
        /**
         * Set only when a bos_lightlayout record exists for the number, and stays null otherwise.
         */
        public String creator;
        public Date createDate;

        public BillModel(String id, String number, String name, String modelType) {
            this.id = id;
            this.number = number;
            this.name = name;
            this.modelType = modelType;
        }

        // 是否不存在移动端
        public boolean isNoMobile = true;
    }
}
