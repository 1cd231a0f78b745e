// Stand-in for the platform's PermissionServiceHelper: a user is an administrator when his bos_user record says so (isadmin).
package kd.bos.servicehelper.permission;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class PermissionServiceHelper {
    public static boolean isAdminUser(long userId) {
        DynamicObject user = ORM.create().queryOne("bos_user", userId);
        return user != null && user.getBoolean("isadmin");
    }

    /** 1 when the user may use the permission item of the entity (an administrator may use every one), else 0. */
    public static int checkPermission(long userId, String orgViewType, long orgId, String appId, String entityNum, String permItemId) {
        return isAdminUser(userId) ? 1 : 0;
    }

    private final java.util.Map<Long, java.util.List<String>> adminApps = new java.util.HashMap<>();

    /** The apps a user administers, when his administration is limited to some apps (setAdminApps); otherwise no range. */
    public static kd.bos.permission.api.AdminAppResult getAdminApps(long userId, boolean onlyEnabled) {
        java.util.List<String> apps = kd.bos.service.ServiceFactory.getService(PermissionServiceHelper.class).adminApps.get(userId);
        return new kd.bos.permission.api.AdminAppResult(apps != null, apps == null ? null : new java.util.ArrayList<>(apps));
    }

    /** The test's way to limit a user's administration to some apps. */
    public static void setAdminApps(long userId, java.util.List<String> appIds) {
        kd.bos.service.ServiceFactory.getService(PermissionServiceHelper.class).adminApps.put(userId, appIds);
    }
}
