// Stand-in for the platform's listener of nodes added to a menu tree.
package kd.bos.form.control.events;

public interface TreeMenuAddNodesListener {
    void addNodes(TreeMenuAddNodesEvent e);
}
