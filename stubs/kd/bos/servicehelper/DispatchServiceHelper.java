// Stand-in for the platform's DispatchServiceHelper.
package kd.bos.servicehelper;

public class DispatchServiceHelper {
}
