// Stand-in for the platform's AppMetadataCache: the runtime information of apps by number, from their bos_devportal_bizapp records (an app runs once deployed, deploystatus 2); it is read from the store each time, so there is no local cache to remove.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class AppMetadataCache {
    public static void removeAppmetaLocalCache(String appNumber) {
    }

    private static DynamicObject app(String appNumber) {
        List<DynamicObject> apps = ORM.select("bos_devportal_bizapp", new QFilter[] {new QFilter("number", "=", appNumber)});
        return apps.isEmpty() ? null : apps.get(0);
    }

    public static AppInfo getAppInfo(String appNumber) {
        DynamicObject app = app(appNumber);
        return app == null ? null : new AppInfo(new LocaleString(app.getString("name")), "2".equals(app.getString("deploystatus")));
    }

    /** The menus of a deployed app, or null when it does not run. */
    public static List<AppMenuInfo> getAppMenusInfoByAppId(String appNumber) {
        DynamicObject app = app(appNumber);
        if (app == null || !"2".equals(app.getString("deploystatus"))) {
            return null;
        }
        List<AppMenuInfo> menus = new ArrayList<>();
        for (DynamicObject row : app.getDynamicObjectCollection("appmenus")) {
            menus.add(new AppMenuInfo(row.getString("id"), new LocaleString(row.getString("name"))));
        }
        return menus;
    }
}
