// Stand-in for the platform's IAppCache: the cache of one app.
package kd.bos.entity.cache;

public interface IAppCache {
    void put(String key, Object value);

    <T> T get(String key, Class<T> type);

    void remove(String key);

    void clear();
}
