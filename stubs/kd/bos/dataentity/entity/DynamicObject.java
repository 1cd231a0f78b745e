// Stand-in for the platform's DynamicObject: values held by property name (without regard to case), with dotted paths and <basedata>_id.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject extends DataEntityBase {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private final DataEntityState state = new DataEntityState();
    private Object parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    @Override
    public Object getPkValue() {
        return type.getPrimaryKey() == null ? null : get(type.getPrimaryKey().getName());
    }

    public boolean containsProperty(String name) {
        return type.getProperties().containsKey(name);
    }

    public Object get(int ordinal) {
        return get(type.getProperties().get(ordinal).getName());
    }

    public Object get(String name) {
        DynamicProperty p = type.getProperty(name);
        if (p != null) {
            String key = name.toLowerCase();
            if (!values.containsKey(key)) {
                if (values.containsKey(key + "_id")) {
                    Object ref = p.convert(values.get(key + "_id"));
                    values.put(key, ref);
                    return ref;
                }
                Object def = p.getDefaultValue();
                if (def instanceof DynamicObjectCollection) {
                    ((DynamicObjectCollection) def).setParent(this);
                    values.put(key, def);
                }
                return def;
            }
            return values.get(key);
        }
        if (name.toLowerCase().endsWith("_id")) {
            String ref = name.substring(0, name.length() - 3);
            if (type.getProperty(ref) != null) {
                Object value = values.containsKey(ref.toLowerCase()) ? get(ref) : values.get(name.toLowerCase());
                return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value == null ? type.getProperty(ref).getEmptyRefId() : value;
            }
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(name.substring(dot + 1));
            }
            return null;
        }
        throw new IllegalArgumentException("The entity " + type.getName() + " has no property " + name);
    }

    public void set(String name, Object value) {
        String key = name.toLowerCase();
        if (type.getProperty(name) == null && key.endsWith("_id") && type.getProperty(name.substring(0, name.length() - 3)) != null) {
            values.remove(key.substring(0, key.length() - 3));
            values.put(key, value);
            return;
        }
        if (type.getProperty(name) == null) {
            throw new IllegalArgumentException("The entity " + type.getName() + " has no property " + name);
        }
        if (value instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) value).setParent(this);
        }
        values.put(key, value);
        values.remove(key + "_id");
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public int getInt(String name) {
        Object v = get(name);
        if (v == null || "".equals(v)) {
            return 0;
        }
        return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString());
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null || "".equals(v)) {
            return 0L;
        }
        return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString());
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("1".equals(v.toString()) || Boolean.parseBoolean(v.toString()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public ILocaleString getLocaleString(String name) {
        Object v = get(name);
        if (v == null || v instanceof ILocaleString) {
            return (ILocaleString) v;
        }
        return new LocaleString(v.toString());
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }

    /**
     * Nothing marks this set, because set never touches it, so it stays empty, whereas the
     * platform's object records its changed properties here.
     */
    private final java.util.BitSet lastDirty = new java.util.BitSet();

    /** The properties (by ordinal) marked as changed. */
    public java.util.BitSet getLastDirty() {
        return lastDirty;
    }
}
