// Stand-in for the platform's FlexEntityType: the entity of a flex field's data: one property per dimension, and the dimensions themselves.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.flex.FlexProperty;

public class FlexEntityType extends MainEntityType {
    private final List<FlexProperty> flexProperties = new ArrayList<>();

    public FlexEntityType(String name) {
        super(name);
    }

    public List<FlexProperty> getFlexProperties() {
        return flexProperties;
    }
}
