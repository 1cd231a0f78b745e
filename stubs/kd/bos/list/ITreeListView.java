// Stand-in for the platform's ITreeListView: a list with a tree beside it.
package kd.bos.list;

import kd.bos.form.control.TreeView;

public interface ITreeListView {
    TreeView getTreeView();

    void refresh();
// Stand-in for the platform's ITreeListView: the tree beside a tree list.
package kd.bos.list;

import kd.bos.entity.datamodel.ITreeModel;

public interface ITreeListView {
    ITreeModel getTreeModel();
}
