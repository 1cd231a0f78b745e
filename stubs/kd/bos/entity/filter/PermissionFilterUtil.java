// Stand-in for the platform's PermissionFilterUtil.
package kd.bos.entity.filter;

public class PermissionFilterUtil {
}
