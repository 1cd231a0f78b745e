// Stand-in for the platform's ORM: one in-memory record store by entity number, shared by every data helper of the stand-in; QFilters are evaluated for real.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

/**
 * Records live in static maps keyed by the lowercased entity name and then by the primary key as
 * text, and they stay there until clear() empties them. save stores a copy, and every read returns
 * copies, so changing the fields of a returned record does not change the store. New ids come from
 * one counter that starts after 100000.
 */
public class ORM {
    private static final Map<String, Map<String, DynamicObject>> STORE = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);

    public static ORM create() {
        return new ORM();
    }

    public boolean exists(String entityName, Object pk) {
        return pk != null && table(entityName).containsKey(pk.toString());
    }

    public boolean exists(String entityName, QFilter[] filters) {
        return !select(entityName, filters).isEmpty();
    }

    public DynamicObjectCollection query(String entityName, QFilter[] filters) {
        List<DynamicObject> rows = select(entityName, filters);
        return new DynamicObjectCollection(rows.isEmpty() ? null : rows.get(0).getDataEntityType(), null, rows);
    }

    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return project(select(entityName, filters), selectFields);
    }

    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return project(sort(select(entityName, filters), orderBy), selectFields);
    }

    public DynamicObject queryOne(String entityName, Object pk) {
        DynamicObject row = pk == null ? null : table(entityName).get(pk.toString());
        return row == null ? null : copy(row);
    }

    public DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = select(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    // ---- the store itself, used by the stand-in's data helpers ----

    public static long genLongId() {
        return IDS.incrementAndGet();
    }

    private static Map<String, DynamicObject> table(String entityName) {
        return STORE.computeIfAbsent(entityName.toLowerCase(), k -> new LinkedHashMap<>());
    }

    /** Saves a copy of a record (its pk and entry row ids are given when empty) and returns the record. */
    public static DynamicObject save(DynamicObject obj) {
        assignIds(obj);
        DynamicObject stored = copy(obj);
        stored.getDataEntityState().setFromDatabase(true);
        table(obj.getDataEntityType().getName()).put(obj.getPkValue().toString(), stored);
        obj.getDataEntityState().setFromDatabase(true);
        return obj;
    }

    public static void delete(String entityName, Object pk) {
        table(entityName).remove(String.valueOf(pk));
    }

    /** Copies of the records of an entity that meet every filter, in the order they were saved. */
    public static List<DynamicObject> select(String entityName, QFilter[] filters) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : table(entityName).values()) {
            boolean ok = true;
            if (filters != null) {
                for (QFilter f : filters) {
                    if (f != null && !f.test(row)) {
                        ok = false;
                        break;
                    }
                }
            }
            if (ok) {
                rows.add(copy(row));
            }
        }
        return rows;
    }

    /** Sorts rows by an order-by text such as "number desc, id". */
    public static List<DynamicObject> sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return rows;
        }
        String[] parts = orderBy.trim().split("\\s*,\\s*");
        for (int i = parts.length - 1; i >= 0; i--) {
            String[] words = parts[i].trim().split("\\s+");
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            String field = words[0];
            rows.sort((a, b) -> {
                int c = new QFilter(field, ">", null).compareValues(a.get(field), b.get(field));
                return desc ? -c : c;
            });
        }
        return rows;
    }

    /** Plain rows holding just the selected fields (aliases after "as" and dotted paths keep their names). */
    public static DynamicObjectCollection project(List<DynamicObject> rows, String selectFields) {
        if (selectFields == null || selectFields.trim().isEmpty() || "*".equals(selectFields.trim())) {
            return new DynamicObjectCollection(rows.isEmpty() ? null : rows.get(0).getDataEntityType(), null, rows);
        }
        DynamicObjectType type = new DynamicObjectType("queryrow");
        List<String[]> fields = new ArrayList<>();
        for (String f : selectFields.split(",")) {
            String[] words = f.trim().split("\\s+(?i:as)\\s+|\\s+");
            String path = words[0];
            String alias = words.length > 1 ? words[words.length - 1] : path;
            fields.add(new String[] {path, alias});
            type.addProperty(new DynamicProperty(alias, Object.class));
        }
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        for (DynamicObject row : rows) {
            DynamicObject plain = new DynamicObject(type);
            for (String[] f : fields) {
                Object v = row.get(f[0]);
                plain.set(f[1], v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            }
            result.add(plain);
        }
        return result;
    }

    public static void clear() {
        STORE.clear();
    }

    private static void assignIds(DynamicObject obj) {
        Object pk = obj.getPkValue();
        if (obj.getDataEntityType().getPrimaryKey() != null && (pk == null || "".equals(pk) || Long.valueOf(0L).equals(pk))) {
            Class<?> type = obj.getDataEntityType().getPrimaryKey().getPropertyType();
            long id = genLongId();
            obj.set(obj.getDataEntityType().getPrimaryKey().getName(), type == String.class ? String.valueOf(id) : (Object) id);
        }
        for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
            if (p instanceof EntryProp) {
                for (DynamicObject row : obj.getDynamicObjectCollection(p.getName())) {
                    assignIds(row);
                }
            }
        }
    }

    /** A deep copy of a record: entries are copied, references to other records are shared. */
    public static DynamicObject copy(DynamicObject source) {
        DynamicObject target = new DynamicObject(source.getDataEntityType());
        for (IDataEntityProperty p : source.getDataEntityType().getProperties()) {
            Object v = source.get(p.getName());
            if (v instanceof DynamicObjectCollection && p instanceof EntryProp) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) v).getDynamicObjectType(), target);
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(copy(row));
                }
                v = rows;
            }
            target.set(p.getName(), v);
        }
        target.getDataEntityState().setFromDatabase(source.getDataEntityState().getFromDatabase());
        return target;
    }

    /** The selected fields of the records that meet the filters, as a DataSet. */
    public kd.bos.algo.DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        List<kd.bos.algo.Row> rows = new ArrayList<>();
        for (DynamicObject row : query(entityName, selectFields, filters)) {
            rows.add(new kd.bos.algo.Row(row));
        }
        return new kd.bos.algo.DataSet(rows);
    }
}
