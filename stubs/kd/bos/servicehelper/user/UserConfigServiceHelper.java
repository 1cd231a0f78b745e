// Stand-in for the platform's UserConfigServiceHelper.
package kd.bos.servicehelper.user;

public class UserConfigServiceHelper {
}
