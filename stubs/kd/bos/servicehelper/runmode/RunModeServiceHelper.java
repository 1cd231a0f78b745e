// Stand-in for the platform's RunModeServiceHelper.
package kd.bos.servicehelper.runmode;

public class RunModeServiceHelper {
}
