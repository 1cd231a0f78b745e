// Stand-in for the platform's AppMetadataCache.
package kd.bos.entity;

public class AppMetadataCache {
}
