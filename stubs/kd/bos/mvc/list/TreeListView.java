// Stand-in for the platform's TreeListView: the tree of a tree list: nodes are the records of the list entity's group field, queried with the plug-ins' tree filters.
package kd.bos.mvc.list;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class TreeListView implements ITreeListView {
    public static final String ROOT_ID = "root";
    private final ListView listView;
    private final TreeListModel treeModel = new TreeListModel();

    /** The tree of a list: grouped by the first group field of the list's entity. */
    public TreeListView(ListView listView) {
        this.listView = listView;
        treeModel.setTreeListView(this);
        for (IDataEntityProperty p : EntityMetadataCache.getDataEntityType(listView.getBillFormId()).getProperties()) {
            if (p instanceof GroupProp) {
                treeModel.setGroupProp((GroupProp) p);
                break;
            }
        }
    }

    public TreeListModel getTreeModel() {
        return treeModel;
    }

    /** Queries the nodes again: the group records that meet the plug-ins' tree filters, under one root. */
    public void refreshTreeView() {
        if (treeModel.getGroupProp() == null) {
            return;
        }
        BuildTreeListFilterEvent e = new BuildTreeListFilterEvent(listView);
        listView.getService(FormViewPluginProxy.class).fire(StandardTreeListPlugin.class, p -> p.buildTreeListFilter(e));
        GroupProp group = treeModel.getGroupProp();
        MainEntityType groupType = EntityMetadataCache.getDataEntityType(group.getBaseEntityId());
        TreeNode root = new TreeNode("", ROOT_ID, groupType.getDisplayName() == null ? "" : groupType.getDisplayName().toString(), null);
        root.setIsOpened(true);
        Map<String, TreeNode> nodes = new LinkedHashMap<>();
        Map<String, String> parents = new LinkedHashMap<>();
        for (DynamicObject row : ORM.select(group.getBaseEntityId(), e.getFilters().toArray(new QFilter[0]))) {
            String id = String.valueOf(row.getPkValue());
            Object parent = row.containsProperty("parent") ? row.get("parent_id") : null;
            String parentId = parent == null || "0".equals(parent.toString()) ? ROOT_ID : parent.toString();
            TreeNode node = new TreeNode(parentId, id, row.containsProperty("name") ? row.getString("name") : id, null);
            if (row.containsProperty("longnumber")) {
                node.setLongNumber(row.getString("longnumber"));
            }
            nodes.put(id, node);
            parents.put(id, parentId);
        }
        for (Map.Entry<String, TreeNode> n : nodes.entrySet()) {
            TreeNode parent = nodes.get(parents.get(n.getKey()));
            (parent == null ? root : parent).addChild(n.getValue());
        }
        treeModel.setRoot(root);
        if (treeModel.getCurrentNodeId() == null) {
            treeModel.setCurrentNodeId(ROOT_ID);
        }
    }

    /** A user selects a node of the tree. */
    public void focusNode(String nodeId) {
        treeModel.setCurrentNodeId(nodeId);
    }

    private void fire(java.util.function.Consumer<StandardTreeListPlugin> call) {
        listView.getService(FormViewPluginProxy.class).fire(StandardTreeListPlugin.class, call);
    }

    /** The tree is set up before the list's first rows: a plug-in that builds its own tree (one without a group field) sets its root. */
    public void initializeTree() {
        java.util.EventObject e = new java.util.EventObject(listView);
        fire(p -> p.initializeTree(e));
    }

    /** The filters of the list's rows for the current node, as the plug-ins build them (none without a current node). */
    public java.util.List<QFilter> nodeFilters() {
        if (treeModel.getCurrentNodeId() == null) {
            return new java.util.ArrayList<>();
        }
        BuildTreeListFilterEvent e = new BuildTreeListFilterEvent(listView, treeModel.getCurrentNodeId());
        fire(p -> p.buildTreeListFilter(e));
        return e.getQFilters();
    }

    /** A user clicks a node: it becomes the current node and the plug-ins are told. */
    public void treeNodeClick(String nodeId) {
        listView.request(() -> {
            treeModel.setCurrentNodeId(nodeId);
            TreeNode node = treeModel.getRoot() == null ? null : treeModel.getRoot().getTreeNode(nodeId);
            kd.bos.form.control.events.TreeNodeEvent e = new kd.bos.form.control.events.TreeNodeEvent(getTreeView(), node == null ? null : node.getParentid(), nodeId);
            fire(p -> p.treeNodeClick(e));
        });
    }

    /** A user expands a node: the children the plug-ins give. */
    public java.util.List<TreeNode> refreshNode(String nodeId) {
        return listView.request(() -> {
            kd.bos.form.control.events.RefreshNodeEvent e = new kd.bos.form.control.events.RefreshNodeEvent(getTreeView(), nodeId);
            fire(p -> p.refreshNode(e));
            return e.getChildNodes();
        });
    }

    /** The tree control of the list ("treeview"). */
    public kd.bos.form.control.TreeView getTreeView() {
        return listView.getControl("treeview");
    }

    /** Queries the tree and the list again. */
    public void refresh() {
        refreshTreeView();
        listView.refresh();
    }

    /** The client shows the node again (recorded on the list: "refreshTreeNode", node id, flag). */
    public void refreshTreeNode(String nodeId, boolean expand) {
        listView.record("refreshTreeNode", nodeId, expand);
    }
}
