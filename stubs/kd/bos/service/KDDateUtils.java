// Stand-in for the platform's KDDateUtils.
package kd.bos.service;

public class KDDateUtils {
}
