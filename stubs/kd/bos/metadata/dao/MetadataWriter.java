// Stand-in for the platform's MetadataWriter: saves design metadata into the stand-in's metadata store (MetadataDao).
package kd.bos.metadata.dao;

import kd.bos.metadata.AbstractMetadata;

public class MetadataWriter {
    public MetadataWriter(String modelType) {
    }

    public void save(AbstractMetadata[] metadatas) {
        for (AbstractMetadata meta : metadatas) {
            MetadataDao.save(meta);
        }
    }
}
