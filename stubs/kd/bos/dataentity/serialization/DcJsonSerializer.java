// Stand-in for the platform's DcJsonSerializer: a data entity as a map of its property values (references by pk when complex properties are left out).
package kd.bos.dataentity.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DcJsonSerializer {
    private final DynamicObjectSerializationBinder binder;
    private boolean serializeComplexProperty = true;

    public DcJsonSerializer(DynamicObjectSerializationBinder binder) {
        this.binder = binder;
    }

    public void setSerializeComplexProperty(boolean serializeComplexProperty) {
        this.serializeComplexProperty = serializeComplexProperty;
    }

    /** Property name to value; without complex properties a reference gives its pk and entries are left out. */
    public Map<String, Object> serializeToMap(Object dataEntity, Object option) {
        Map<String, Object> map = new LinkedHashMap<>();
        DynamicObject obj = (DynamicObject) dataEntity;
        for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
            Object value = obj.get(p.getName());
            if (binder.isOnlyDbProperty() && ((DynamicProperty) p).isDbIgnore()
                    || !binder.isSerializeDefaultValue() && java.util.Objects.equals(value, ((DynamicProperty) p).getDefaultValue())) {
                continue;
            }
            if (value instanceof DynamicObjectCollection) {
                if (serializeComplexProperty) {
                    map.put(p.getName(), value);
                }
            } else if (value instanceof DynamicObject) {
                map.put(p.getName(), serializeComplexProperty ? value : ((DynamicObject) value).getPkValue());
            } else {
                map.put(p.getName(), value);
            }
        }
        return map;
    }
}
