// Stand-in for the platform's BasedataProp: a reference to a base data record; a pk set through the model becomes the loaded record.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;

public class BasedataProp extends FieldProp implements IBasedataField {
    protected String baseEntityId;

    public BasedataProp() {
        propertyType = DynamicObject.class;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public MainEntityType getComplexType() {
        return EntityMetadataCache.getDataEntityType(baseEntityId);
    }

    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof DynamicObject || "".equals(value) || Long.valueOf(0L).equals(value)) {
            return value instanceof DynamicObject ? value : null;
        }
        return ORM.create().queryOne(baseEntityId, value);
    }

    /** The empty pk of the referenced entity ("" for a text pk, 0 for a long one). */
    @Override
    public Object getEmptyRefId() {
        if (baseEntityId == null || kd.bos.form.FormMetadataCache.readMeta(baseEntityId) == null) {
            return null;
        }
        return ((DynamicProperty) getComplexType().getPrimaryKey()).getDefaultValue();
    }

    /** The referenced entity (its number becomes the base entity id). */
    public void setComplexType(MainEntityType complexType) {
        this.baseEntityId = complexType.getName();
    }
}
