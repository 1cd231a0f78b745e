// Stand-in for the platform's EntityMetadata: an entity's design: its items (fields and entries).
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractMetadata;

public class EntityMetadata extends AbstractMetadata {
    private static final long serialVersionUID = 1L;
    private final List<EntityItem<?>> items = new ArrayList<>();
    private boolean enabled = true;

    public List<EntityItem<?>> getItems() {
        return items;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
