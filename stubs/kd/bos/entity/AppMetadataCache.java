// Stand-in for the platform's AppMetadataCache: the stand-in reads app metadata from the store each time, so there is no local cache to remove.
package kd.bos.entity;

public class AppMetadataCache {
    public static void removeAppmetaLocalCache(String appNumber) {
    }
}
