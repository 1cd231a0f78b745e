// Stand-in for the platform's CacheFactory: hands out the stand-in's in-memory caches.
package kd.bos.cache;

import kd.bos.service.ServiceFactory;

public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    /** The one in-memory distributed cache (cleared by the host's reset). */
    public DistributeSessionlessCache getDistributeSessionlessCache(String region, DistributeCacheHAPolicy policy) {
        return ServiceFactory.getService(DistributeSessionlessCache.class);
    }

    /** The one in-memory temporary file cache (cleared by the host's reset). */
    public TempFileCache getTempFileCache() {
        return ServiceFactory.getService(TempFileCache.class);
    }
}
