// Stand-in for the platform's MetadataDao.
package kd.bos.metadata.dao;

public class MetadataDao {
}
