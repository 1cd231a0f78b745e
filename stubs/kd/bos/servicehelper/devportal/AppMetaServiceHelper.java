// Stand-in for the platform's AppMetaServiceHelper: the developer is the current ISV.
package kd.bos.servicehelper.devportal;

import kd.bos.entity.ISVInfo;
import kd.bos.servicehelper.ISVServiceHelper;

public class AppMetaServiceHelper {
    public static String getDeveloperInfo() {
        ISVInfo isv = ISVServiceHelper.getISVInfo();
        return isv == null ? null : isv.getId();
    }
}
