// Stand-in for the platform's TreeMenu: a menu tree; addNodes is the host giving it nodes, which its listeners see (and may change) before it keeps them.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeMenuNode;
import kd.bos.form.control.events.TreeMenuAddNodesEvent;
import kd.bos.form.control.events.TreeMenuAddNodesListener;

public class TreeMenu extends Control {
    private final List<TreeMenuNode> nodes = new ArrayList<>();

    public void addTreeMenuAddNodesListener(TreeMenuAddNodesListener listener) {
        listeners.add(listener);
    }

    public void addNodes(List<TreeMenuNode> added) {
        TreeMenuAddNodesEvent e = new TreeMenuAddNodesEvent(this, added);
        fire(TreeMenuAddNodesListener.class, l -> l.addNodes(e));
        nodes.addAll(e.getNodes());
    }

    public List<TreeMenuNode> getNodes() {
        return nodes;
    }
}
