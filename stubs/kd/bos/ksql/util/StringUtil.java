// Stand-in for the platform's StringUtil.
package kd.bos.ksql.util;

public class StringUtil {
}
