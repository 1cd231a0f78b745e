// Stand-in for the platform's EntityMetadata: the design metadata of an entity, built from the entity type of the form metadata (fields and entries, without the stand-in's pk, seq and pid).
package kd.bos.metadata.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.commonfield.Field;

public class EntityMetadata extends AbstractMetadata {
    private final Entity rootEntity;

    public EntityMetadata(EntityType type) {
        rootEntity = build(new Entity(), type);
    }

    private static Entity build(Entity entity, EntityType type) {
        entity.setKey(type.getName());
        entity.setName(type.getDisplayName());
        for (IDataEntityProperty p : type.getProperties()) {
            if (p == type.getPrimaryKey() || "seq".equals(p.getName()) || "pid".equals(p.getName())) {
                continue;
            }
            EntityItem<?> item = p instanceof EntryProp ? build(new EntryEntity(), ((EntryProp) p).getDynamicCollectionItemPropertyType()) : new Field<>();
            item.setKey(p.getName());
            item.setName(p.getDisplayName());
            entity.getItems().add(item);
        }
        return entity;
    }

    public Entity getRootEntity() {
        return rootEntity;
    }
}
