// Stand-in for the platform's TreeNode.
package kd.bos.entity.tree;

public class TreeNode {
}
