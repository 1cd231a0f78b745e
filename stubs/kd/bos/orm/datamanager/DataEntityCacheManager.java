// Stand-in for the platform's DataEntityCacheManager.
package kd.bos.orm.datamanager;

public class DataEntityCacheManager {
}
