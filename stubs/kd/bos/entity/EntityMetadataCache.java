// Stand-in for the platform's EntityMetadataCache: builds an entity type from the "fields" of the form metadata (forms/<id>.json).
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TreeEntryProp;
import kd.bos.form.FormMetadataCache;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    public static synchronized MainEntityType getDataEntityType(String number) {
        return TYPES.computeIfAbsent(number, n -> {
            JSONObject meta = FormMetadataCache.readMeta(n);
            if (meta == null) {
                throw new IllegalArgumentException("No metadata for the entity " + n);
            }
            if (!n.equals(meta.getString("entity"))) {
                return getDataEntityType(meta.getString("entity"));
            }
            String model = meta.getString("model");
            MainEntityType type = model.contains("Bill") ? new BillEntityType(n)
                    : model.contains("Base") ? new BasedataEntityType(n) : new MainEntityType(n);
            type.setDisplayName(new LocaleString(meta.getString("caption")));
            type.setAppId(meta.getString("app"));
            build(type, meta.getString("pk"), meta.getJSONObject("fields"), false);
            return type;
        });
    }

    private static void build(DynamicObjectType type, String pkType, JSONObject fields, boolean tree) {
        JSONObject declared = fields == null ? new JSONObject() : fields;
        if (!declared.containsKey("id")) {
            DynamicProperty pk = create(pkType == null ? "LongProp" : pkType);
            pk.setName("id");
            type.addProperty(pk);
        }
        for (String key : declared.keySet()) {
            Object spec = declared.get(key);
            JSONObject s = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
            DynamicProperty p = create(spec instanceof String ? (String) spec : s.getString("type"));
            p.setName(key);
            p.setDisplayName(new LocaleString(s.getString("caption") == null ? key : s.getString("caption")));
            for (String attr : s.keySet()) {
                if (!"type".equals(attr) && !"caption".equals(attr) && !"fields".equals(attr)) {
                    try {
                        BeanUtils.setProperty(p, attr, s.get(attr));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            if (p instanceof EntryProp) {
                EntryType item = p instanceof TreeEntryProp ? new TreeEntryType(key) : new EntryType(key);
                item.setDisplayName(p.getDisplayName());
                build(item, null, s.getJSONObject("fields"), p instanceof TreeEntryProp);
                ((EntryProp) p).setItemType(item);
            }
            type.addProperty(p);
        }
        if (type instanceof EntryType && !type.getProperties().containsKey("seq")) {
            DynamicProperty seq = new IntegerProp();
            seq.setName("seq");
            type.addProperty(seq);
        }
        if (tree && !type.getProperties().containsKey("pid")) {
            DynamicProperty pid = new LongProp();
            pid.setName("pid");
            type.addProperty(pid);
        }
        type.setPrimaryKey((ISimpleProperty) type.getProperties().get("id"));
    }

    private static DynamicProperty create(String typeName) {
        try {
            return (DynamicProperty) Class.forName("kd.bos.entity.property." + typeName).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Unknown field type " + typeName, e);
        }
    }

    /** Forgets the built types (a plug-in may change a type's properties, such as the items of a drop-down). */
    public static synchronized void clear() {
        TYPES.clear();
    }

    /** An operation of a form, as its metadata gives it ("name" by locale, ...), or null. */
    public static Map<String, Object> getDataEntityOperate(String number, String operationKey) {
        JSONObject meta = FormMetadataCache.readMeta(number);
        JSONObject ops = meta == null ? null : meta.getJSONObject("operations");
        Object op = ops == null ? null : ops.get(operationKey);
        return op instanceof JSONObject ? (JSONObject) op : null;
    }

    /** The filter designed on a base data field of a form; the stand-in's base data fields have none. */
    public static kd.bos.entity.filter.FilterCondition getBaseDataFieldFilterMeta(String formId, String fieldKey) {
        return null;
    }

    /** An entity type from metadata of the form metadata's shape, not kept in the cache; "alias" and "dbRoute" give its table and database, an entry's "alias" its table. */
    public static MainEntityType fromMeta(JSONObject meta) {
        String model = meta.getString("model") == null ? "" : meta.getString("model");
        String n = meta.getString("number");
        MainEntityType type = model.contains("Bill") ? new BillEntityType(n) : model.contains("Base") ? new BasedataEntityType(n) : new MainEntityType(n);
        type.setDisplayName(new LocaleString(meta.getString("caption")));
        type.setAlias(meta.getString("alias"));
        type.setDBRouteKey(meta.getString("dbRoute"));
        build(type, meta.getString("pk"), meta.getJSONObject("fields"), false);
        for (EntityType entity : type.getAllEntities().values()) {
            for (kd.bos.dataentity.metadata.IDataEntityProperty p : entity.getProperties()) {
                if (p instanceof EntryProp) {
                    ((EntryProp) p).getDynamicCollectionItemPropertyType().setAlias(p.getAlias());
                }
            }
        }
        return type;
    }
}
