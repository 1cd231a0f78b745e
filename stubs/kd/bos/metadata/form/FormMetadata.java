// Stand-in for the platform's FormMetadata: a form's design: its root control and the tree of controls under it, its entity id and model type; field controls get their fields from the bound entity metadata.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.control.FieldAp;

public class FormMetadata extends AbstractMetadata {
    private static final long serialVersionUID = 1L;
    private ContainerAp<?> rootAp;
    private String entityId;
    private String modelType;
    private boolean enabled = true;
    private transient EntityMetadata entityMetadata;
    private transient Map<String, ControlAp<?>> index;

    public ContainerAp<?> getRootAp() {
        return rootAp;
    }

    public void setRootAp(ContainerAp<?> rootAp) {
        this.rootAp = rootAp;
        this.index = null;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Every control of the form, the root first, each container before its children. */
    public List<ControlAp<?>> getItems() {
        List<ControlAp<?>> items = new ArrayList<>();
        if (rootAp != null) {
            collect(rootAp, items);
        }
        return items;
    }

    private static void collect(ControlAp<?> item, List<ControlAp<?>> items) {
        items.add(item);
        if (item instanceof ContainerAp) {
            for (ControlAp<?> child : ((ContainerAp<?>) item).getItems()) {
                collect(child, items);
            }
        }
    }

    /** Indexes the controls by id and gives each child its container's id as parent id. */
    public void createIndex() {
        index = new HashMap<>();
        for (ControlAp<?> item : getItems()) {
            index.put(item.getId(), item);
            if (item instanceof ContainerAp) {
                for (ControlAp<?> child : ((ContainerAp<?>) item).getItems()) {
                    child.setParentId(item.getId());
                }
            }
        }
    }

    public ControlAp<?> getItem(String id) {
        if (index == null) {
            createIndex();
        }
        return index.get(id);
    }

    /** Binds the entity: each field control gets the entity's field of its field id. */
    public void bindEntityMetadata(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
        if (entityMetadata == null) {
            return;
        }
        for (ControlAp<?> item : getItems()) {
            if (item instanceof FieldAp && ((FieldAp) item).getFieldId() != null) {
                for (EntityItem<?> field : entityMetadata.getItems()) {
                    if (field instanceof Field && ((FieldAp) item).getFieldId().equals(field.getId())) {
                        ((FieldAp) item).setField((Field<?>) field);
                    }
                }
            }
        }
    }

    public EntityMetadata getEntityMetadata() {
        return entityMetadata;
    }
}
