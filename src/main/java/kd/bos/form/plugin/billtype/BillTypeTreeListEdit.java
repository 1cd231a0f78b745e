/*
 * Manages bill types in a tree list whose tree runs from clouds to apps to business bill forms,
 * and filters the bill type list to the selected node. initTree and getCloudNodes build the cloud
 * and app levels, giving them "cloud_" and "app_" prefixed ids; bill form nodes keep the bare form
 * id and are loaded into an app only when that app is refreshed or selected, through getChildNodes
 * and buildBillNodesInApp. setFilter limits the list either to the apps the current user
 * administers or to apps that are not disabled. afterDoOperation keeps stored runtime differential
 * control data in step with successful audits and deletes. The toolbar adds print settings and
 * setting a default bill type.
 */
package kd.bos.form.plugin.billtype;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IMobileBillView;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.DifferentialControlInfo;
import kd.bos.entity.EntityObjectReader;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IMobileView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.formop.Refresh;
import kd.bos.list.BillList;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.AdminAppResult;
import kd.bos.servicehelper.BillTypeDifferentialHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.billtype.BillTypeServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.smc.ManageServiceHelper;
import kd.bos.util.CollectionUtils;

/**
 * 单据类型管理树列表插件 非标树列表
 */
public class BillTypeTreeListEdit extends StandardTreeListPlugin implements ItemClickListener {

    private static Log log = LogFactory.getLog(BillTypeTreeListEdit.class);

    /**
     * Cloud and app node ids carry these prefixes, so the node kind can be read from the id; a
     * bill form node id has no prefix and equals the form id.
     */
    private static final String PREFIX_APP = "app_";
    private static final String PREFIX_CLOUD = "cloud_";
    private static final String KEY_BILLFORMID = "billformid";
    private static final String BOS_FORM_BUSINESS = "bos-form-business";

    private static final String BTN_NEW = "btnnew";
    private static final String BTN_EDIT = "btnedit";
    private static final String BTN_DELETE = "btndel";
    private static final String BTN_PRINT = "printsetting";
    private static final String BTN_DEFAULT = "setdefault";

    private static final String BILLLISTAP = "billlistap";

    /**
     * Path from a bill type row through its bill form to the id of the app that owns the form;
     * setFilter filters on it.
     */
    private static final String APP_ID = KEY_BILLFORMID + ".bizappid.id";

    @Override
    public void initialize() {
        super.initialize();
        // 隐藏新增、编辑和删除按钮
        getView().setVisible(false, BTN_NEW, BTN_EDIT, BTN_DELETE);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if (BTN_PRINT.equals(itemKey)) {
            printSet();
        } else if (BTN_DEFAULT.equals(itemKey)) {
            // 设置默认操作无权限时不再执行
            Object hasRight = getView().getFormShowParameter().getCustomParam("hasRight");
            // afterDoOperation sets hasRight to false when the setdefault operation fails, and
            // nothing in this class sets it back, so later clicks stop here; a missing value
            // (null) lets the action run.
            if (Boolean.FALSE.equals(hasRight))
                return;
            setDefaultTpl();
            // The list is refreshed even when setDefaultTpl returned early because the selection
            // was empty or had several rows.
            refreshList();
        }
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);

        BillShowParameter param = (BillShowParameter)e.getParameter();

        String currentNodeId = getTreeModel().getCurrentNodeId().toString();
        String rootId = getTreeModel().getRoot().getId();
        // Cloud, app and root nodes leave the parameter untouched; only a bill form node, meaning
        // an id with neither prefix that is not the root, gets the form preset.
        if (currentNodeId.contains(PREFIX_CLOUD) || currentNodeId.contains(PREFIX_APP) || rootId.equals(currentNodeId)) {
            return;
        }
        // 业务单据节点：传入所属单据
        param.setCustomParam("tree_parent_id", null);
        // For a bill form node the node id is the form id, so the new bill type opens bound to
        // that form.
        param.setCustomParam(KEY_BILLFORMID, currentNodeId);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        String opk = evt.getOperateKey();

        // A failed setdefault disables later setdefault clicks through the hasRight parameter that
        // itemClick reads.
        if (BTN_DEFAULT.equals(opk) && !evt.getOperationResult().isSuccess()) {
            getView().getFormShowParameter().setCustomParam("hasRight", false);
            return;
        }

        // Only successful audit or delete operations go on to update runtime data.
        if (!("audit".equals(opk) || "delete".equals(opk)) || (!evt.getOperationResult().isSuccess())) {
            return;
        }

        BillList billList = getView().getControl(BILLLISTAP);
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        List<Object> successPkIds = evt.getOperationResult().getSuccessPkIds();
        if (successPkIds.isEmpty()) {
            return;
        }
        // All successful bill types are loaded in one call and are keyed by primary key for the
        // lookups in the loop.
        Map<Object, DynamicObject> datas = BusinessDataServiceHelper.loadFromCache(successPkIds.toArray(), "bos_billtype");
        // The loop runs over the selected rows, so a primary key is handled only when it is both
        // selected and in the success list.
        for (ListSelectedRow listSelectedRow : selectedRows) {
            Long billtypeId = (Long)listSelectedRow.getPrimaryKeyValue();
            if (!successPkIds.contains(billtypeId)) {
                continue;
            }
            if ("audit".equals(evt.getOperateKey())) {
                // 审核 保存运行时信息
                DynamicObject billtypeObj = datas.get(billtypeId);
                // billformid references the bill form; that form's primary key is used as the bill
                // number for the differential helpers.
                DynamicObject bizObj = (DynamicObject)billtypeObj.get(KEY_BILLFORMID);
                String billNumber = bizObj.getPkValue().toString();
                // 获取当前单据类型的差异化控制信息数据
                List<DifferentialControlInfo> differentialControlInfos =
                    BillTypeDifferentialHelper.getDifferentialControlInfos(billNumber, billtypeId);
                // 保存差异化控制信息
                BillTypeDifferentialHelper.storeDifferentialControlInfos(billNumber, billtypeId, differentialControlInfos);
            } else {
                // 删除 删除运行时信息
                BillTypeDifferentialHelper.deleteBillTypeRuntime(billtypeId);
            }
        }
    }

    @Override
    public void initializeTree(EventObject e) {
        initTree();
    }

    @Override
    public void refreshNode(RefreshNodeEvent e) {
        String nodeId = e.getNodeId().toString();
        // For an app with no bill forms, getChildNodes returns null, so the event receives null
        // rather than an empty list.
        List<TreeNode> childNodes = getChildNodes(nodeId);
        e.setChildNodes(childNodes);
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        String nodeId = e.getNodeId().toString();
        Object[] billFormIds = null;
        // These are the same filters buildBillNodesInApp uses: bill form models whose billtype
        // flag is true.
        QFilter[] billFilters = {new QFilter("modeltype", "=", "BillFormModel"), new QFilter("billtype", "=", Boolean.TRUE)};

        // On the root the method returns before setCancel, so the default tree filtering stays in
        // effect and no form filter is added.
        if (isTopNodeId(nodeId)) {
            return;
        } else if (nodeId.contains(PREFIX_CLOUD)) {
            // For a node id such as "cloud_X" the text after the underscore, "X", is the raw cloud
            // id.
            String cloudId = StringUtils.substringAfter(nodeId, "_");
            // 云分组下的所有单据
            billFormIds = EntityObjectReader.loadEntityNumbersInCloud(cloudId, billFilters);
        } else if (nodeId.contains(PREFIX_APP)) {
            String appId = StringUtils.substringAfter(nodeId, "_");
            // appid下的所有单据
            billFormIds = EntityObjectReader.loadEntityNumbersInApp(appId, billFilters);
            // 构建应用下的业务单据节点
            List<TreeNode> nodes = getChildNodes(nodeId);
            TreeView tView = getTreeListView().getTreeView();
            tView.addNodes(nodes);
        } else {
            // 业务单据节点id 为 单据id
            billFormIds = new Object[] {nodeId};
        }

        if (billFormIds != null) {
            QFilter filter = null;
            // A single form gives "billformid = id"; several forms, or an empty array, give an
            // "in" filter.
            if (billFormIds.length == 1) {
                filter = new QFilter(KEY_BILLFORMID, "=", billFormIds[0]);
            } else {
                filter = new QFilter(KEY_BILLFORMID, "in", billFormIds);
            }
            e.addQFilter(filter);
        }
        // 取消默认的过滤
        e.setCancel(true);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        if (evt.getSource() instanceof Refresh && StringUtils.equals("refresh", ((Refresh)evt.getSource()).getOperateKey())) {
            // 刷新操作，重新构建树，并恢复焦点节点；焦点节点不存在时定位到根节点
            // 暂存当前选中节点
            String focusId = getTreeListView().getTreeView().getTreeState().getFocusNodeId();
            // 刷新树
            getTreeModel().refreshNode("-1");
            TreeNode root = getTreeModel().getRoot();
            getTreeListView().getTreeView().deleteAllNodes();
            getTreeListView().getTreeView().addNode(root);
            // The saved focus node is searched for up to 20 levels down; if the node no longer
            // exists, for example because its app was disabled, focus falls back to the root.
            TreeNode focusNode = root.getTreeNode(focusId, 20);
            if (focusNode == null) {
                focusNode = root;
            }
            focusNode.setExpend(true);
            getTreeListView().getTreeView().focusNode(focusNode);
            getTreeListView().refreshTreeNode(focusNode.getId(), true);
            // Cancelling stops the standard refresh from running after this custom rebuild.
            evt.setCancel(true);
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // The same admin app lookup is repeated in getCloudNodes, so the list and the tree apply
        // the same range.
        AdminAppResult adminAppResult = PermissionServiceHelper.getAdminApps(RequestContext.get().getCurrUserId(), true);
        if (adminAppResult.needAdminAppRange()) {
            // 应用管理员只能查看其管理的应用下的数据
            List<String> adminAppIds = adminAppResult.getAppIds();
            if (CollectionUtils.isEmpty(adminAppIds)) {
                // 没有管理的应用时，过滤出空数据集
                QFilter adminFilter = new QFilter(APP_ID, "in", Collections.emptyList());
                e.addCustomQFilter(adminFilter);
            } else {
                // 过滤掉被停用应用的拓展应用
                Set<String> extendAppIds = this.getExtendAppIds();
                if (!extendAppIds.isEmpty()) {
                    adminAppIds.removeAll(extendAppIds);
                }
                QFilter adminAppFilter = new QFilter(APP_ID, "in", adminAppIds);
                e.addCustomQFilter(adminAppFilter);
            }
        } else {
            // 不受应用管理员范围限制时，过滤被停用的应用
            Set<String> disableObjIds = this.getDisabledAppIds();
            // Users without an admin app range see every app except disabled apps and their
            // extension apps.
            QFilter filter = new QFilter(APP_ID, "not in", disableObjIds);
            e.addCustomQFilter(filter);
        }
    }

    /**
     * 获取被停用应用的拓展应用id集合
     */
    private Set<String> getExtendAppIds() {
        //获取被停用的appId
        Set<String> disabledAppIds = ManageServiceHelper.getDisabledAppIds();
        //根据被停用的主应用id，查询出拓展应用
        return this.getExtendAppIds(disabledAppIds);
    }

    /**
     * 获取停用的应用id--被停用的应用id及其拓展应用的id
     */
    private Set<String> getDisabledAppIds() {
        //获取被停用的appId，一般是主应用id
        Set<String> disabledAppIds = ManageServiceHelper.getDisabledAppIds();
        //根据被停用的主应用id，查询出拓展应用
        Set<String> extendAppIds = this.getExtendAppIds(disabledAppIds);
        // The extension ids are merged into the set of disabled main app ids, so callers exclude
        // both kinds with one set.
        disabledAppIds.addAll(extendAppIds);
        return disabledAppIds;
    }

    /**
     * 获取拓展应用id
     *
     * @param bizAppId 主应用id集合
     * @return 拓展应用id集合
     */
    private Set<String> getExtendAppIds(Set<String> bizAppId) {
        String selectFields = "id";
        // An app whose masterid is one of the given ids is an extension of that app.
        QFilter[] filters = {new QFilter("masterid", "in", bizAppId)};
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("bos_devportal_bizapp", selectFields, filters);
        Set<String> extendAppIds = new HashSet<>();
        // A null or empty result yields an empty set; blank ids are skipped.
        if (dynamicObjects != null && dynamicObjects.size() > 0) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                String id = dynamicObject.getString("id");
                if (StringUtils.isNotBlank(id)) {
                    extendAppIds.add(id);
                }
            }
        }
        return extendAppIds;
    }

    private void initTree() {
        TreeNode root = new TreeNode();
        // isTopNodeId and getChildNodes recognise the root by this id, and the refresh in
        // beforeDoOperation relies on it too.
        root.setId("-1");
        root.setText(ResManager.loadKDString("全部", "BillTypeTreeListEdit_0", BOS_FORM_BUSINESS, new Object[0]));
        root.setParentid("");
        root.setIsOpened(true);

        root.addChildren(getCloudNodes());

        getTreeModel().setRoot(root);
        // 默认选中根节点
        getTreeModel().setCurrentNodeId(root.getId());
        // With the root selected, the new, edit and delete buttons are all disabled.
        setBarItemEnable(false, true);
    }

    private List<TreeNode> getCloudNodes() {
        // The runtime subsystem tree's root holds the clouds as children and the apps below them;
        // only those two levels are used here.
        TreeNode root = (TreeNode)BizAppServiceHelp.getRuntimeSubsysTree(null, null, null, "app");
        List<TreeNode> clouds = null;
        if (root != null) {
            // 根节点下的云
            clouds = root.getChildren();
        }
        // A missing tree or a cloud list that is null yields an empty list, so the root has no
        // children.
        if (clouds == null)
            return new ArrayList<TreeNode>(0);

        // 获取被停用的云
        Set<String> disabledCloudIds = ManageServiceHelper.getDisabledCloudIds();
        // 获取所有被停用的应用及其拓展应用
        Set<String> disabledAppIds = getDisabledAppIds();
        // 获取应用管理员管理的应用
        AdminAppResult adminAppResult = PermissionServiceHelper.getAdminApps(RequestContext.get().getCurrUserId(), true);
        log.info("Cloud is diabled : {}, Appid is diabled : {}, needAdminAppRange : {}, rangeApp size : {}", disabledCloudIds, disabledAppIds,
            adminAppResult.needAdminAppRange(), adminAppResult.getAppIds() == null ? "null" : adminAppResult.getAppIds().size());

        Iterator<TreeNode> cloudIterator = clouds.iterator();
        while (cloudIterator.hasNext()) {
            TreeNode cloud = cloudIterator.next();
            String cloudId = cloud.getId();
            // Node ids are rewritten before any filtering, for example "X" becomes "cloud_X", but
            // the disabled check below still uses the raw id.
            String cloudNodeId = PREFIX_CLOUD + cloudId;
            cloud.setId(cloudNodeId);
            cloud.setData("cloud");

            List<TreeNode> apps = cloud.getChildren();
            // A cloud is dropped when it has no app list or is disabled.
            if (apps == null || disabledCloudIds.contains(cloudId)) {
                // 过滤无应用的云和被停用的云
                cloudIterator.remove();
                continue;
            }

            Iterator<TreeNode> appIterator = apps.iterator();
            while (appIterator.hasNext()) {
                TreeNode app = appIterator.next();
                String appId = app.getId();
                String appNodeId = PREFIX_APP + appId;
                app.setId(appNodeId);
                app.setParentid(cloudNodeId);
                app.setData("app");
                // 应用管理员且该应用不在其管理范围内
                boolean adminNotCharge = adminAppResult.needAdminAppRange()
                    && (adminAppResult.getAppIds() == null ||
                        !adminAppResult.getAppIds().contains(appId));
                // Apps are compared by raw id. An admin-limited user whose app list is null is
                // treated as managing no app, so every app is removed for that user.
                if (disabledAppIds.contains(appId) ||
                    adminNotCharge) {
                    // 过滤被停用的应用和无权限的应用
                    appIterator.remove();
                    continue;
                }
                // 应用下待延时加载
                app.setChildren(new ArrayList<TreeNode>(0));
            }

            // A cloud whose apps were all filtered out is removed as well.
            if (apps.isEmpty()) {
                // 云下没有可用应用
                cloudIterator.remove();
            }
        }

        // The filtered lists belong to the tree returned by the service; they are changed in
        // place, not copied.
        return clouds;
    }

    private List<TreeNode> getChildNodes(String parentId) {
        List<TreeNode> cloudNodes = null;
        // A refresh of the root rebuilds the cloud and app levels from scratch, which picks up
        // newly disabled apps and permission changes.
        if (getTreeModel().getRoot().getId().equals(parentId)) {
            // 重新构建挂在根节点下的云和应用
            cloudNodes = getCloudNodes();
        } else {
            if (parentId.startsWith(PREFIX_APP)) {
                // 构建应用下待延时加载的业务单据
                List<TreeNode> billNodes = buildBillNodesInApp(parentId.substring(PREFIX_APP.length()));
                // An app with no bill forms returns null rather than an empty list.
                return billNodes != null && !billNodes.isEmpty() ? billNodes : null;
            }
            // Cloud nodes return the app children already built by getCloudNodes; an unknown id
            // returns null.
            TreeNode node = getTreeModel().getRoot().getTreeNode(parentId, 20);
            if (node != null) {
                // 其他节点直接返回已构建的子节点
                return node.getChildren();
            }
        }
        return cloudNodes;
    }

    private List<TreeNode> buildBillNodesInApp(String appId) {
        // A blank app id, such as "app_" with nothing after it, gives an empty list without a
        // query.
        if (StringUtils.isBlank(appId)) {
            return new ArrayList<TreeNode>(0);
        }
        QFilter[] filters = new QFilter[2];
        filters[0] = new QFilter("modeltype", "=", "BillFormModel");
        filters[1] = new QFilter("billtype", "=", Boolean.TRUE);
        List<TreeNode> billNodes = EntityObjectReader.buildBillNodesInApp(appId, filters);
        if (billNodes == null || billNodes.isEmpty())
            return billNodes;
        Iterator<TreeNode> billIterator = billNodes.iterator();
        while (billIterator.hasNext()) {
            TreeNode bill = billIterator.next();
            // The parent becomes the prefixed app node id, for example "app_A" for app "A", so the
            // bill nodes attach under the app node and not the raw app id.
            String parentId = PREFIX_APP + appId;
            bill.setParentid(parentId);
        }
        return billNodes;
    }

    private void setBarItemEnable(boolean enable, boolean isSetAll) {
        if (isSetAll) {
            // With isSetAll all three buttons take the given state; otherwise new takes it and
            // edit and delete take the opposite state.
            getView().setEnable(enable, BTN_NEW, BTN_EDIT, BTN_DELETE);
        } else {
            getView().setEnable(enable, BTN_NEW);
            // 设置编辑、删除按钮状态，为新增的反状态
            getView().setEnable(!enable, BTN_EDIT, BTN_DELETE);
        }
    }

    // 是否根节点
    private boolean isTopNodeId(String currNodeId) {
        return currNodeId.equals(getTreeModel().getRoot().getId());
    }

    // 刷新列表
    private void refreshList() {
        // The view is assumed to be a ListView; this cast fails for other view types.
        ListView view = (ListView)this.getView();
        view.refresh();
    }

    // 设置默认单据类型
    private void setDefaultTpl() {

        BillList billList = getView().getControl(BILLLISTAP);
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        // An empty selection returns without a message, while more than one row shows a tip.
        if (selectedRows.isEmpty())
            return;

        if (selectedRows.size() > 1) {
            getView().showTipNotification(ResManager.loadKDString("一次只能选择一条数据。", "BillTypeTreeListEdit_1", BOS_FORM_BUSINESS, new Object[0]));
            return;
        }
        ListSelectedRow listSelectedRow = selectedRows.get(0);
        // The primary key is cast to Long, so bill type keys must be long values.
        Long billTypeId = (Long)listSelectedRow.getPrimaryKeyValue();
        BillTypeServiceHelper.setDefaultBillType(billTypeId);

    }

    // 单据打印设置
    private void printSet() {

        BillList billList = getView().getControl(BILLLISTAP);
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();

        if (selectedRows.isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据", "BillTypeTreeListEdit_2", BOS_FORM_BUSINESS, new Object[0]));
            return;
        }

        // Only the first selected row is used; any other selected rows are ignored without a
        // message.
        ListSelectedRow listSelectedRow = selectedRows.get(0);
        Long billTypeID = (Long)listSelectedRow.getPrimaryKeyValue();
        Map<Object, DynamicObject> cacheObjs =
            BusinessDataServiceHelper.loadFromCache(new Object[] {billTypeID}, "bos_billtype");
        DynamicObject billTypeObj = cacheObjs.get(billTypeID);
        // A bill type that cannot be loaded from the cache ends the action without a message.
        if (billTypeObj == null)
            return;

        String formId = billTypeObj.getString("billformId_id");

        // Mobile views open the mobile print settings as a non-modal form and pass the entity type
        // of the current form; desktop views open a modal form flagged as opened from this list
        // page.
        if (getView() instanceof IMobileBillView || getView() instanceof IMobileView) {
            MobileBillShowParameter mo = (MobileBillShowParameter)getView().getFormShowParameter();
            String entityId = mo.getFormConfig().getEntityTypeId();

            MobileFormShowParameter param = new MobileFormShowParameter();
            param.getOpenStyle().setShowType(ShowType.NonModal);
            param.setFormId("bos_mobileprintsetting");
            param.setCustomParam("formid", formId);
            param.setCustomParam("entityid", entityId);
            getView().showForm(param);
        } else {
            FormShowParameter param = new FormShowParameter();
            param.getOpenStyle().setShowType(ShowType.Modal);
            param.setFormId("bos_printsetting");
            param.setCustomParam("formid", formId);
            param.setCustomParam("isFromBilltypeListPage", "true");
            getView().showForm(param);
        }
    }

}
