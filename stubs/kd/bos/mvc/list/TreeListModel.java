// Stand-in for the platform's TreeListModel: the tree of a tree list; the tree filter a plug-in sets is the one the tree is queried with.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;

public class TreeListModel implements ITreeModel {
    private GroupProp groupProp;
    private List<QFilter> treeFilter = new ArrayList<>();
    private Object currentNodeId;
    private TreeNode root;

    public GroupProp getGroupProp() {
        return groupProp;
    }

    public void setGroupProp(GroupProp groupProp) {
        this.groupProp = groupProp;
    }

    public List<QFilter> getTreeFilter() {
        return treeFilter;
    }

    public void setTreeFilter(List<QFilter> treeFilter) {
        this.treeFilter = treeFilter == null ? new ArrayList<>() : treeFilter;
    }

    /** The same list as getTreeFilter. */
    public List<QFilter> getTreeListFilter() {
        return treeFilter;
    }

    public Object getCurrentNodeId() {
        return currentNodeId;
    }

    public void setCurrentNodeId(Object currentNodeId) {
        this.currentNodeId = currentNodeId;
    }

    public TreeNode getRoot() {
        return root;
    }

    public void setRoot(TreeNode root) {
        this.root = root;
    }

    private TreeListView treeListView;

    void setTreeListView(TreeListView treeListView) {
        this.treeListView = treeListView;
    }

    /** The node gets the children the plug-ins give it again (refreshNode). */
    public void refreshNode(String nodeId) {
        java.util.List<TreeNode> children = treeListView.refreshNode(nodeId);
        TreeNode node = root == null ? null : root.getTreeNode(nodeId);
        if (node != null) {
            node.setChildren(children);
        }
    }
}
