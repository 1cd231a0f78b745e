// Stand-in for the platform's MulBasedataProp: several references to base data records: rows whose "fbasedataid" is the record; pks set through the model become those rows.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;

public class MulBasedataProp extends DynamicProperty implements IFieldHandle {
    private final EntryType itemType = new EntryType("mulbasedata");
    private final BasedataProp refBaseProp = new BasedataProp();
    private boolean seriesNewTote;

    public MulBasedataProp() {
        propertyType = DynamicObjectCollection.class;
        LongProp pk = new LongProp();
        pk.setName("pkid");
        itemType.addProperty(pk);
        itemType.setPrimaryKey(pk);
        refBaseProp.setName("fbasedataid");
        itemType.addProperty(refBaseProp);
    }

    public void setBaseEntityId(String baseEntityId) {
        refBaseProp.setBaseEntityId(baseEntityId);
    }

    public BasedataProp getRefBaseProp() {
        return refBaseProp;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }

    public boolean isSeriesNewTote() {
        return seriesNewTote;
    }

    public void setSeriesNewTote(boolean seriesNewTote) {
        this.seriesNewTote = seriesNewTote;
    }

    @Override
    public Object getDefaultValue() {
        return new DynamicObjectCollection(itemType, null);
    }

    /** The pks (an array or collection) become rows referencing the loaded records. */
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
// Stand-in for the platform's MulBasedataProp: a field holding several base data records of one entity.
package kd.bos.entity.property;

public class MulBasedataProp extends FieldProp {
    private String baseEntityId;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }
}
