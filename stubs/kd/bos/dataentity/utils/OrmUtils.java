// Stand-in for the platform's OrmUtils.
package kd.bos.dataentity.utils;

public class OrmUtils {
}
