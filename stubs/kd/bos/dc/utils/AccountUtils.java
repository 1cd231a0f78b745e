// Stand-in for the platform's AccountUtils.
package kd.bos.dc.utils;

public class AccountUtils {
}
