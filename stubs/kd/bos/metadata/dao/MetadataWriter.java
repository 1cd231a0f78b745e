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

    public MetadataWriter() {
    }

    /** Whether another form (a bos_formmeta record) is bound to this form's entity or inherits from it. */
    public boolean isExistFormRefs(String id) {
        kd.bos.orm.query.QFilter refs = new kd.bos.orm.query.QFilter("basedatafield", "=", id).or(new kd.bos.orm.query.QFilter("inheritpath", "like", "%" + id + "%"));
        return kd.bos.orm.ORM.create().exists("bos_formmeta", new kd.bos.orm.query.QFilter[] {refs, new kd.bos.orm.query.QFilter("id", "!=", id)});
    }
}
