// Stand-in for the platform's PermissionFilterUtil: the stand-in has no special data permission rules, so no filter applies.
package kd.bos.entity.filter;

import kd.bos.orm.query.QFilter;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.user.UserService;

public class PermissionFilterUtil {
    public static QFilter getSpecialDataPermissionFilter(String appId, String entityNum, String operateType, TimeService timeService,
            UserService userService, StringBuilder errorInfo, Long orgId) {
        return null;
    }
}
