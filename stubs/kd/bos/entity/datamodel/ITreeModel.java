// Stand-in for the platform's ITreeModel: the tree of a tree list: its group field, nodes, current node and node filters.
package kd.bos.entity.datamodel;

import java.util.List;

import kd.bos.entity.property.GroupProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;

public interface ITreeModel {
    GroupProp getGroupProp();

    List<QFilter> getTreeListFilter();

    Object getCurrentNodeId();

    TreeNode getRoot();
}
