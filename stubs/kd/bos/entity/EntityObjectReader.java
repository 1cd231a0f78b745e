// Stand-in for the platform's EntityObjectReader: the forms of an app or a cloud: the bos_formmeta records of the app (bizappid), or of the cloud's apps, that meet the filters.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class EntityObjectReader {
    private static List<DynamicObject> forms(QFilter app, QFilter[] filters) {
        List<QFilter> all = new ArrayList<>(Arrays.asList(filters));
        all.add(app);
        return ORM.select("bos_formmeta", all.toArray(new QFilter[0]));
    }

    public static Object[] loadEntityNumbersInCloud(String cloudId, QFilter[] filters) {
        return forms(new QFilter("bizappid.bizcloud", "=", cloudId), filters).stream().map(f -> f.getString("number")).toArray();
    }

    public static Object[] loadEntityNumbersInApp(String appId, QFilter[] filters) {
        return forms(new QFilter("bizappid", "=", appId), filters).stream().map(f -> f.getString("number")).toArray();
    }

    /** A node per form of the app: id the form's number, text its name. */
    public static List<TreeNode> buildBillNodesInApp(String appId, QFilter[] filters) {
        List<TreeNode> nodes = new ArrayList<>();
        for (DynamicObject form : forms(new QFilter("bizappid", "=", appId), filters)) {
            nodes.add(new TreeNode(appId, form.getString("number"), form.getString("name"), "bill"));
        }
        return nodes;
    }
}
