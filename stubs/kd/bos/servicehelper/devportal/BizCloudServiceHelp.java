// Stand-in for the platform's BizCloudServiceHelp: an app's cloud is its bos_devportal_bizapp record's bizcloud.
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class BizCloudServiceHelp {
    public static DynamicObject getBizCloudByAppID(String appId) {
        DynamicObject app = ORM.create().queryOne("bos_devportal_bizapp", appId);
        return app == null ? null : app.getDynamicObject("bizcloud");
    }

    /** The ISV that owns a cloud (its record's isv). */
    public static String getIsvByCloudId(String cloudId) {
        DynamicObject cloud = ORM.create().queryOne("bos_devportal_bizcloud", cloudId);
        return cloud == null ? null : cloud.getString("isv");
    }
}
