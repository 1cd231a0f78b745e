// Stand-in for the platform's SystemParamServiceHelper.
package kd.bos.servicehelper.parameter;

public class SystemParamServiceHelper {
}
