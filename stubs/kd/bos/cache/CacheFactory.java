// Stand-in for the platform's CacheFactory.
package kd.bos.cache;

public class CacheFactory {
}
