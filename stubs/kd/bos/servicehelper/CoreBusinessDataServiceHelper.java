// Stand-in for the platform's CoreBusinessDataServiceHelper.
package kd.bos.servicehelper;

public class CoreBusinessDataServiceHelper {
}
