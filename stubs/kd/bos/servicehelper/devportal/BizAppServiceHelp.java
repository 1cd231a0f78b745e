// Stand-in for the platform's BizAppServiceHelp: the runtime tree of clouds and their apps, built from the records of bos_devportal_bizcloud and bos_devportal_bizapp.
package kd.bos.servicehelper.devportal;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BizAppServiceHelp {
    /** A root whose children are the clouds (id, name); a cloud's children are its apps, and a cloud with no app has none. */
    public static Object getRuntimeSubsysTree(String cloudId, String appId, String nodeType, String level) {
        TreeNode root = new TreeNode();
        for (DynamicObject cloud : ORM.select("bos_devportal_bizcloud", null)) {
            TreeNode cloudNode = node(cloud, root.getId());
            for (DynamicObject app : ORM.select("bos_devportal_bizapp", new QFilter[] {new QFilter("bizcloud", "=", cloud.getPkValue())})) {
                cloudNode.addChildren(Collections.singletonList(node(app, cloudNode.getId())));
            }
            root.addChildren(Collections.singletonList(cloudNode));
        }
        return root;
    }

    private static TreeNode node(DynamicObject record, String parentId) {
        TreeNode node = new TreeNode();
        node.setId(record.getString("id"));
        node.setParentid(parentId);
        node.setText(record.getString("name"));
        return node;
    }
}
