// Stand-in for the platform's CollectionUtils.
package kd.bos.util;

public class CollectionUtils {
}
