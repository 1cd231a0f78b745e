// Stand-in for the platform's ISVServiceHelper.
package kd.bos.servicehelper;

public interface ISVServiceHelper {
}
