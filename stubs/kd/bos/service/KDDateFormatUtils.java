// Stand-in for the platform's KDDateFormatUtils.
package kd.bos.service;

public class KDDateFormatUtils {
}
