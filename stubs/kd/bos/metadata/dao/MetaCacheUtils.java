// Stand-in for the platform's MetaCacheUtils.
package kd.bos.metadata.dao;

public class MetaCacheUtils {
}
