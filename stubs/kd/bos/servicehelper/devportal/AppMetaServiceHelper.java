// Stand-in for the platform's AppMetaServiceHelper.
package kd.bos.servicehelper.devportal;

public class AppMetaServiceHelper {
}
