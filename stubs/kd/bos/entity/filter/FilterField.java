// Stand-in for the platform's FilterField: a field of an entity found by its (dotted) name, with the reference field it lies under.
package kd.bos.entity.filter;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;

public class FilterField {
    private final IDataEntityProperty fieldProp;
    private final IDataEntityProperty latestParent;

    private FilterField(IDataEntityProperty fieldProp, IDataEntityProperty latestParent) {
        this.fieldProp = fieldProp;
        this.latestParent = latestParent;
    }

    /** The field of a name such as "amount" or "material.price" (through references), or null when there is none. */
    public static FilterField create(MainEntityType type, String fieldName) {
        if (fieldName == null) {
            return null;
        }
        String[] parts = fieldName.split("\\.");
        DynamicObjectType current = type;
        IDataEntityProperty parent = null;
        IDataEntityProperty prop = null;
        for (int i = 0; i < parts.length; i++) {
            prop = i == 0 ? type.findProperty(parts[i]) : current.getProperties().get(parts[i]);
            if (prop == null) {
                return null;
            }
            if (i < parts.length - 1) {
                if (!(prop instanceof BasedataProp)) {
                    return null;
                }
                parent = prop;
                current = ((BasedataProp) prop).getComplexType();
            }
        }
        return new FilterField(prop, parent);
    }

    public IDataEntityProperty getFieldProp() {
        return fieldProp;
    }

    public boolean isFieldPropAliasEmpty() {
        String alias = ((DynamicProperty) fieldProp).getAlias();
        return alias == null || alias.trim().isEmpty();
    }

    /** The reference field the field lies under, or null for a field of the entity itself. */
    public IDataEntityProperty getLatestParent() {
        return latestParent;
    }
}
