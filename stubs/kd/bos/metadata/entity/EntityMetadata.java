// Stand-in for the platform's EntityMetadata: the design metadata of an entity: its root entity and the items under it (fields and entries); built in a test or from the entity type of the form metadata (fields and entries, without the stand-in's pk, seq and pid).
package kd.bos.metadata.entity;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.commonfield.Field;

public class EntityMetadata extends AbstractMetadata {
    private static final long serialVersionUID = 1L;
    private final Entity rootEntity;
    private boolean enabled = true;

    public EntityMetadata() {
        rootEntity = new Entity();
    }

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

    /** The items of the root entity (a live list). */
    public List<EntityItem<?>> getItems() {
        return rootEntity.getItems();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
