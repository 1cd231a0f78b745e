// Stand-in for the platform's DistributeCacheHAPolicy: how a distributed cache is kept available; the in-memory stand-in ignores it.
package kd.bos.cache;

public class DistributeCacheHAPolicy {
    public DistributeCacheHAPolicy(boolean enabled, boolean sync) {
    }

    public DistributeCacheHAPolicy() {
    }
}
