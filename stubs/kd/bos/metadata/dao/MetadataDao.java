// Stand-in for the platform's MetadataDao: reads metadata by id (in the stand-in the id is the form id of forms/<id>.json).
package kd.bos.metadata.dao;

import kd.bos.form.FormMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;

public class MetadataDao {
    public static AbstractMetadata readMeta(String id, MetaCategory category) {
        if (category == MetaCategory.Entity) {
            return new EntityMetadata(EntityMetadataCache.getDataEntityType(id));
        }
        throw new UnsupportedOperationException("The stand-in reads no " + category + " metadata");
    }

    /** The id of the metadata with a number: in the stand-in the form id itself, when forms/<number>.json exists. */
    public static String getIdByNumber(String number, MetaCategory category) {
        return FormMetadataCache.readMeta(number) == null ? null : number;
    }
}
