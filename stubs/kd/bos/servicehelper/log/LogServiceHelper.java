// Stand-in for the platform's LogServiceHelper.
package kd.bos.servicehelper.log;

public class LogServiceHelper {
}
