// Stand-in for the platform's TempFileCache.
package kd.bos.cache;

public class TempFileCache {
}
