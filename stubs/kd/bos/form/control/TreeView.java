// Stand-in for the platform's TreeView: a tree control; the nodes it is given and the node it focuses are recorded; treeNodeClick is the user clicking a node.
package kd.bos.form.control;

import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {
    private final TreeState treeState = new TreeState();

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        listeners.add(listener);
    }

    public TreeState getTreeState() {
        return treeState;
    }

    public void deleteAllNodes() {
        record("deleteAllNodes");
    }

    public void addNode(TreeNode node) {
        record("addNode", node);
    }

    public void addNodes(List<TreeNode> nodes) {
        record("addNodes", nodes);
    }

    public void updateNode(TreeNode node) {
        record("updateNode", node);
    }

    public void focusNode(TreeNode node) {
        record("focusNode", node);
        treeState.setFocusNodeId(node.getId());
    }

    /** The user clicks a node: it becomes the focused one and the listeners are told. */
    public void treeNodeClick(String parentId, String nodeId) {
        treeState.setFocusNodeId(nodeId);
        TreeNodeEvent e = new TreeNodeEvent(this, parentId, nodeId);
        fire(TreeNodeClickListener.class, l -> l.treeNodeClick(e));
    }

    private boolean rootVisible = true;

    public void setRootVisible(boolean rootVisible) {
        this.rootVisible = rootVisible;
    }
}
