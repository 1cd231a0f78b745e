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
}
