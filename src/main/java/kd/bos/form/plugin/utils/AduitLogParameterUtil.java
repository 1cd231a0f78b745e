/*
 * Reads audit-log limits from the root organisation's cached application parameters and falls back
 * to fixed defaults when a value is absent. Both public getters build the same AppParam lookup
 * (view type, app id, account book 0, root org id) and read one entry from the returned map.
 * getAuditFieldMaxAmount goes through the private helper, while getMonitoringFieldMaxLength
 * repeats the lookup inline.
 */
package kd.bos.form.plugin.utils;

import java.util.Map;

import kd.bos.entity.param.AppParam;
import kd.bos.param.service.IParameterHelperService;
import kd.bos.service.ServiceSvcFactory;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 获取审计日志相关参数
 *
 */
public class AduitLogParameterUtil {



    /**
     * Returns "fieldmaxlength" from the cached application parameters of the root org. The default
     * of 255 is kept when no parameter map is loaded or it has no "fieldmaxlength" entry.
     */
    public static int getMonitoringFieldMaxLength()  {
        int length = 255;
        AppParam appParam = new AppParam();
        // 业务应用设置
        appParam.setViewType("15");
        //基础平台
        appParam.setAppId("18XSXYEL8//U");
        appParam.setActBookId(0L);
        //集团
        long rootOrgId = ServiceSvcFactory.getService(IParameterHelperService.class).getParamRootOrgId();
        appParam.setOrgId(rootOrgId);
        Map<String, Object> parameter = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
        if(parameter!=null && parameter.get("fieldmaxlength")!=null){
            // The stored entry must be an Integer, or this cast throws ClassCastException.
            length = (Integer)parameter.get("fieldmaxlength");
        }
        return length;
    }

    /**
     * 获取审计日志字段的最大数量
     */
    public static int getAuditFieldMaxAmount() {
        int max = 20;
        // A null here covers both a missing map and a missing key, so the default of 20 stands in
        // either case; a present value must be an Integer for the cast to succeed.
        Object value = getAuditLogParam("maxamount");
        if (value != null) {
            max = (int) value;
        }
        return max;
    }



    /**
     * Returns the raw value stored under paramKey, or null when no map is cached or the key is
     * absent; callers cast the value and supply their own defaults.
     */
    private static Object getAuditLogParam(String paramKey) {
        Object value = null;
        AppParam appParam = new AppParam();
        // 业务应用设置
        appParam.setViewType("15");
        //基础平台
        appParam.setAppId("18XSXYEL8//U");
        appParam.setActBookId(0L);
        //集团
        long rootOrgId = ServiceSvcFactory.getService(IParameterHelperService.class).getParamRootOrgId();
        appParam.setOrgId(rootOrgId);
        Map<String, Object> parameter = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
        if (parameter != null) {
            value = parameter.get(paramKey);
        }
        return value;
    }

}
