// Stand-in for the platform's LayoutControlInfo: whether layouts are chosen by bill type: the public system parameter "billtypelayout" (off unless set).
package kd.bos.entity;

import kd.bos.mservice.sysparam.SystemParamService;
import kd.bos.service.ServiceFactory;

public class LayoutControlInfo {
    public static boolean isBillTypeLayout() {
        return Boolean.parseBoolean(String.valueOf(ServiceFactory.getService(SystemParamService.class).loadPublicParameterFromCache("billtypelayout")));
    }
}
