// Stand-in for the platform's ViewCommonUtil.
package kd.bos.list;

public class ViewCommonUtil {
}
