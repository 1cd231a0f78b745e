// Stand-in for the platform's JSONUtils.
package kd.bos.util;

public class JSONUtils {
}
