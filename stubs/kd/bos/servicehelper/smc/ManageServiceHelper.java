// Stand-in for the platform's ManageServiceHelper.
package kd.bos.servicehelper.smc;

public class ManageServiceHelper {
}
