// Stand-in for the platform's StandardTreeListPlugin: the base of tree list plug-ins, with the tree of their list.
package kd.bos.list.plugin;

import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.list.ListView;

public class StandardTreeListPlugin extends AbstractListPlugin {
    public ITreeListView getTreeListView() {
        return getView() instanceof ListView ? ((ListView) getView()).getTreeListView() : null;
    }

    /** Raised when the tree queries its nodes; a plug-in adds filters. */
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }

    public kd.bos.mvc.list.TreeListModel getTreeModel() {
        return ((ListView) getView()).getTreeListView().getTreeModel();
    }

    /** Raised when the tree is set up; a plug-in that builds its own tree sets the root here. */
    public void initializeTree(java.util.EventObject e) {
    }

    /** A user clicked a node: the list shows that node's records. */
    public void treeNodeClick(kd.bos.form.control.events.TreeNodeEvent e) {
        ((ListView) getView()).refresh();
    }

    /** A node is expanded; a plug-in gives its children. */
    public void refreshNode(kd.bos.form.control.events.RefreshNodeEvent e) {
    }
}
