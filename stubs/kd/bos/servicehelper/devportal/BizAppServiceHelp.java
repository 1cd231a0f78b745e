// Stand-in for the platform's BizAppServiceHelp: apps are the records of bos_devportal_bizapp (a form's app is its bos_formmeta record's bizappid; an app's menus are its appmenus rows).
package kd.bos.servicehelper.devportal;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.devportal.AppMenuElement;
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
}
