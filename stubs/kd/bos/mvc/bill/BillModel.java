// Stand-in for the platform's BillModel: a model whose data is loaded from, and saved to, the record store.
package kd.bos.mvc.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.orm.ORM;

public class BillModel extends AbstractFormDataModel implements IBillModel {
    private Object pkValue;

    public BillModel(MainEntityType entityType) {
        super(entityType);
    }

    public Object getPKValue() {
        return pkValue;
    }

    public void setPKValue(Object pkValue) {
        this.pkValue = pkValue;
    }

    /** Loads the record of the given pk (or of the pk set before) from the store; a pk with no record (the empty pk 0) loads nothing. */
    public void load(Object pk) {
        Object key = pk != null ? pk : pkValue;
        DynamicObject row = ORM.create().queryOne(entityType.getName(), key);
        if (row != null) {
            pkValue = key;
            createNewData(row);
            setDataChanged(false);
        }
    }

    /** New data has no pk yet; a head field takes the value the context holds under its name (a value carried from the bill before). */
    @Override
    public Object createNewData() {
        pkValue = null;
        Object data = super.createNewData();
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : entityType.getFields().values()) {
            if (p instanceof kd.bos.entity.property.FieldProp && getContextVariable(p.getName()) != null) {
                dataEntity.set(p.getName(), ((kd.bos.entity.property.FieldProp) p).convert(getContextVariable(p.getName())));
            }
        }
        return data;
    }
}
