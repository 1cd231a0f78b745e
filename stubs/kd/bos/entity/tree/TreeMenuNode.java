// Stand-in for the platform's TreeMenuNode.
package kd.bos.entity.tree;

public class TreeMenuNode {
}
