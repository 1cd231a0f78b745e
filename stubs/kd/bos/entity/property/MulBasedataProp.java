// Stand-in for the platform's MulBasedataProp: a field holding several base data records of one entity; pks (or records) set through the model become a collection of the loaded records.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.ORM;

public class MulBasedataProp extends DynamicProperty {
    private String baseEntityId;
    private DynamicObjectType itemType;
    private String orgFunc;

    public MulBasedataProp() {
        propertyType = DynamicObjectCollection.class;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    public String getOrgFunc() {
        return orgFunc;
    }

    public void setOrgFunc(String orgFunc) {
        this.orgFunc = orgFunc;
    }

    @Override
    public Object getDefaultValue() {
        return new DynamicObjectCollection(itemType, null);
    }

    @Override
    public Object convert(Object value) {
        if (value instanceof DynamicObjectCollection) {
            return value;
        }
        List<?> items = value == null ? List.of() : value instanceof Collection ? new ArrayList<>((Collection<?>) value)
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : List.of(value);
        DynamicObjectCollection rows = new DynamicObjectCollection(itemType, null);
        for (Object item : items) {
            Object row = item instanceof DynamicObject ? item : ORM.create().queryOne(baseEntityId, item);
            if (row != null) {
                rows.add((DynamicObject) row);
            }
        }
        return rows;
    }

    /** The reference of a row to its record: the row's "fbasedataid", or the row itself when it is the record. */
    public BasedataProp getRefBaseProp() {
        BasedataProp ref = new BasedataProp() {
            @Override
            public Object getValue(Object row) {
                DynamicObject r = (DynamicObject) row;
                return r.containsProperty("fbasedataid") ? r.get("fbasedataid") : r;
            }
        };
        ref.setName("fbasedataid");
        ref.setBaseEntityId(baseEntityId);
        return ref;
    }
}
