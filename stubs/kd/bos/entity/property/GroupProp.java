// Stand-in for the platform's GroupProp: a base data reference that groups the records of its entity (a tree list groups by it).
package kd.bos.entity.property;

import kd.bos.entity.BasedataEntityType;

public class GroupProp extends BasedataProp {
    /** The entity the grouped records belong to: the one that declares this property. */
    public BasedataEntityType getEntityType() {
        return (BasedataEntityType) getParent();
    }

    public String getNumberProp() {
        return "number";
    }
}
