// Stand-in for the platform's TreeNodeClickListener: told when a tree node is clicked.
package kd.bos.form.control.events;

public interface TreeNodeClickListener {
    default void treeNodeClick(TreeNodeEvent e) {
    }
}
