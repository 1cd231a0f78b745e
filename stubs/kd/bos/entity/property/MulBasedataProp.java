// Stand-in for the platform's MulBasedataProp: a field holding several base data records of one entity: rows whose "fbasedataid" is the record; pks set through the model become those rows.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntryType;

public class MulBasedataProp extends FieldProp {
    private String baseEntityId;
    private final EntryType itemType = new EntryType("mulbasedata");
    private final BasedataProp refBaseProp = new BasedataProp();

    public MulBasedataProp() {
        propertyType = DynamicObjectCollection.class;
        LongProp pk = new LongProp();
        pk.setName("pkid");
        itemType.addProperty(pk);
        itemType.setPrimaryKey(pk);
        refBaseProp.setName("fbasedataid");
        itemType.addProperty(refBaseProp);
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
        refBaseProp.setBaseEntityId(baseEntityId);
    }

    /** The reference of a row to its record ("fbasedataid"). */
    public BasedataProp getRefBaseProp() {
        return refBaseProp;
    }

    @Override
    public Object getDefaultValue() {
        return new DynamicObjectCollection(itemType, null);
    }

    /** The pks (an array or collection) become rows referencing the records. */
    @Override
    public Object convert(Object value) {
        if (value instanceof DynamicObjectCollection || value == null) {
            return value;
        }
        Object[] pks = value instanceof java.util.Collection ? ((java.util.Collection<?>) value).toArray() : (Object[]) value;
        DynamicObjectCollection rows = new DynamicObjectCollection(itemType, null);
        for (Object pk : pks) {
            DynamicObject row = new DynamicObject(itemType);
            row.set("pkid", kd.bos.orm.ORM.genLongId());
            row.set("fbasedataid_id", pk);
            rows.add(row);
        }
        return rows;
    }
}
