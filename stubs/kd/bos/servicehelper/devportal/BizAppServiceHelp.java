// Stand-in for the platform's BizAppServiceHelp: apps are the records of bos_devportal_bizapp (a form's app is its bos_formmeta record's bizappid; an app's menus are its appmenus rows); the runtime tree of clouds and their apps is built from the records of bos_devportal_bizcloud and bos_devportal_bizapp.
package kd.bos.servicehelper.devportal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BizAppServiceHelp {
    public static String getAppIdByFormNum(String formNum) {
        List<DynamicObject> forms = ORM.select("bos_formmeta", new QFilter[] {new QFilter("number", "=", formNum)});
        return forms.isEmpty() ? null : forms.get(0).getString("bizappid");
    }

    public static String getAppIdByAppNumber(String appNumber) {
        List<DynamicObject> apps = ORM.select("bos_devportal_bizapp", new QFilter[] {new QFilter("number", "=", appNumber)});
        return apps.isEmpty() ? null : apps.get(0).getString("id");
    }

    public static List<AppMetadata> getAllAppMetadatas() {
        List<AppMetadata> metas = new ArrayList<>();
        for (DynamicObject app : ORM.select("bos_devportal_bizapp", null)) {
            AppMetadata meta = new AppMetadata();
            meta.setId(app.getString("id"));
            for (DynamicObject row : app.getDynamicObjectCollection("appmenus")) {
                meta.getAppMenus().add(new AppMenuElement(row.getString("id"), row.getString("formid"), row.getString("parametertype")));
            }
            metas.add(meta);
        }
        return metas;
    }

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

    /** Every app (bos_devportal_bizapp) with its type ("0" an original app) and master app. */
    public static kd.bos.dataentity.entity.DynamicObjectCollection getAllBizApps() {
        return ORM.create().query("bos_devportal_bizapp", (QFilter[]) null);
    }
}
