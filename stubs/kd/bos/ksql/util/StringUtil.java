// Stand-in for the platform's StringUtil: text helpers of the query layer.
package kd.bos.ksql.util;

public class StringUtil {
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
