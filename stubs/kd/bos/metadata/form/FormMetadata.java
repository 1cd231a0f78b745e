// Stand-in for the platform's FormMetadata: the design metadata of a form: its id, its entity and its controls.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

public class FormMetadata {
    private String id;
    private String entityId;
    private final List<ControlAp<?>> items = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public List<ControlAp<?>> getItems() {
        return items;
    }
}
