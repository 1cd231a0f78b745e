// Stand-in for the platform's TreeMenuNode: a node of a menu tree, with its children.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeMenuNode {
    private String id;
    private String text;
    private List<TreeMenuNode> children = new ArrayList<>();

    public TreeMenuNode() {
    }

    public TreeMenuNode(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<TreeMenuNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeMenuNode> children) {
        this.children = children;
    }
}
