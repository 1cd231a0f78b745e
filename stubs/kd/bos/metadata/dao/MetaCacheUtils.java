// Stand-in for the platform's MetaCacheUtils: the stand-in keeps no app metadata in a distributed cache, so there is nothing to remove.
package kd.bos.metadata.dao;

public class MetaCacheUtils {
    public static void removeAppmetaDistributeCache(String appNumber) {
    }
}
