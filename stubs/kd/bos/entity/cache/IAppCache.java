// Stand-in for the platform's IAppCache.
package kd.bos.entity.cache;

public interface IAppCache {
}
