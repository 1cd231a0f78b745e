// Stand-in for the platform's Entity of entity metadata: the head or an entry, with its items (fields and entries) in declared order.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

public class Entity extends EntityItem<Entity> {
    private final List<EntityItem<?>> items = new ArrayList<>();

    public List<EntityItem<?>> getItems() {
        return items;
    }
}
