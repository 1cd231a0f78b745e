// Stand-in for the platform's ITreeListView: the tree beside a tree list.
package kd.bos.list;

import kd.bos.entity.datamodel.ITreeModel;

public interface ITreeListView {
    ITreeModel getTreeModel();

    kd.bos.form.control.TreeView getTreeView();

    void refresh();
    void refreshTreeView();

    void refreshTreeNode(String nodeId, boolean expand);
}
