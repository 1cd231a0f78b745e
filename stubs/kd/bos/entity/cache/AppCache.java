// Stand-in for the platform's AppCache: one in-memory cache per app id.
package kd.bos.entity.cache;

import java.util.HashMap;
import java.util.Map;

import kd.bos.service.ServiceFactory;

public class AppCache {
    private final Map<String, IAppCache> caches = new HashMap<>();

    public static IAppCache get(String appId) {
        return ServiceFactory.getService(AppCache.class).caches.computeIfAbsent(appId, k -> new Cache());
    }

    private static class Cache implements IAppCache {
        /**
         * Values stay in this process's map, unlike the platform's cache, which is shared across
         * servers.
         */
        private final Map<String, Object> values = new HashMap<>();

        public void put(String key, Object value) {
            values.put(key, value);
        }

        public <T> T get(String key, Class<T> type) {
            return type.cast(values.get(key));
        }

        public void remove(String key) {
            values.remove(key);
        }

        public void clear() {
            values.clear();
        }
    }
}
