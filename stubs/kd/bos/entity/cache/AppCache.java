// Stand-in for the platform's AppCache.
package kd.bos.entity.cache;

public class AppCache {
}
