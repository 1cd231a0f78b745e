// Stand-in for the platform's DistributeCacheHAPolicy.
package kd.bos.cache;

public class DistributeCacheHAPolicy {
}
