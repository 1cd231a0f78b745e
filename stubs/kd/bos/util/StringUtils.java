// Stand-in for the platform's StringUtils.
package kd.bos.util;

public class StringUtils {
}
