// Stand-in for the platform's Row: one row of a DataSet, its values by field name (a record's, or plain values).
package kd.bos.algo;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {
    private final DynamicObject values;
    private final Map<String, Object> plain;

    public Row(DynamicObject values) {
        this.values = values;
        this.plain = null;
    }

    public Row(Map<String, Object> values) {
        this.values = null;
        this.plain = new LinkedHashMap<>(values);
    }

    public Object get(String field) {
        return plain != null ? plain.get(field) : values.get(field);
    }

    public String getString(String field) {
        Object v = get(field);
        return v == null ? null : v.toString();
    }
}
