// Stand-in for the platform's FieldProp: a field of an entity, stored in one column.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty implements ISimpleProperty, IFieldHandle {
    protected int dbType = java.sql.Types.VARCHAR;

    public FieldProp() {
        propertyType = String.class;
    }

    public int getDbType() {
        return dbType;
    }

    private boolean seriesNewTote;

    public boolean isSeriesNewTote() {
        return seriesNewTote;
    }

    /** Set by the form metadata ("seriesNewTote"). */
    public void setSeriesNewTote(boolean seriesNewTote) {
        this.seriesNewTote = seriesNewTote;
    }
}
