// Stand-in for the platform's Row: a row of a data set, its values by field name.
package kd.bos.algo;

import java.util.LinkedHashMap;
import java.util.Map;

public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = new LinkedHashMap<>(values);
// Stand-in for the platform's Row: one row of a DataSet, its values by field name.
package kd.bos.algo;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {
    private final DynamicObject values;

    public Row(DynamicObject values) {
        this.values = values;
    }

    public Object get(String field) {
        return values.get(field);
    }

    public String getString(String field) {
        Object v = values.get(field);
        Object v = get(field);
        return v == null ? null : v.toString();
    }
}
