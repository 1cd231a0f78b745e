// Stand-in for the platform's PermissionServiceHelper: a user is an administrator when his bos_user record says so (isadmin).
package kd.bos.servicehelper.permission;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class PermissionServiceHelper {
    public static boolean isAdminUser(long userId) {
        DynamicObject user = ORM.create().queryOne("bos_user", userId);
        return user != null && user.getBoolean("isadmin");
    }
}
