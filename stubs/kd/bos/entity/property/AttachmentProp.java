// Stand-in for the platform's AttachmentProp: an attachment field: rows whose "fbasedataid" is an attachment record; pks set through the model become those rows.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntryType;
import kd.bos.mservice.svc.attach.IAttachmentProp;

public class AttachmentProp extends MulBasedataProp implements IAttachmentProp {
    public AttachmentProp() {
        EntryType rowType = new EntryType("attachment");
        LongProp pk = new LongProp();
        pk.setName("pkid");
        rowType.addProperty(pk);
        rowType.setPrimaryKey(pk);
        BasedataProp ref = new BasedataProp();
        ref.setName("fbasedataid");
        rowType.addProperty(ref);
        setItemType(rowType);
    }

    @Override
    public void setBaseEntityId(String baseEntityId) {
        super.setBaseEntityId(baseEntityId);
        ((BasedataProp) getItemType().getProperty("fbasedataid")).setBaseEntityId(baseEntityId);
    }

    /** The pks (an array or collection) become rows referencing the attachment records. */
    @Override
    public Object convert(Object value) {
        if (value instanceof DynamicObjectCollection || value == null) {
            return value;
        }
        Object[] pks = value instanceof java.util.Collection ? ((java.util.Collection<?>) value).toArray() : (Object[]) value;
        DynamicObjectCollection rows = new DynamicObjectCollection(getItemType(), null);
        for (Object pk : pks) {
            DynamicObject row = new DynamicObject(getItemType());
            row.set("pkid", kd.bos.orm.ORM.genLongId());
            row.set("fbasedataid_id", pk);
            rows.add(row);
        }
        return rows;
    }
}
