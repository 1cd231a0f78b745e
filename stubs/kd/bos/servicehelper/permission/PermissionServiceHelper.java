// Stand-in for the platform's PermissionServiceHelper.
package kd.bos.servicehelper.permission;

public class PermissionServiceHelper {
}
