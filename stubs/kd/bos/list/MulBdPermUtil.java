// Stand-in for the platform's MulBdPermUtil.
package kd.bos.list;

public class MulBdPermUtil {
}
