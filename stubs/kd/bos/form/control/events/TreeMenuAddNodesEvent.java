// Stand-in for the platform's event of nodes added to a menu tree: the nodes, which a listener may change.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.tree.TreeMenuNode;

public class TreeMenuAddNodesEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final List<TreeMenuNode> nodes;

    public TreeMenuAddNodesEvent(Object source, List<TreeMenuNode> nodes) {
        super(source);
        this.nodes = nodes;
    }

    public List<TreeMenuNode> getNodes() {
        return nodes;
    }
}
