// Stand-in for the platform's MainEntityType: the head entity of a form, with its entries found through it.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {
    protected String appId;

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** Every entity of the form by name: the head and each entry, at any depth. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        collect(this, all);
        return all;
    }

    private static void collect(EntityType type, Map<String, EntityType> all) {
        all.put(type.getName(), type);
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                collect(((EntryProp) p).getDynamicCollectionItemPropertyType(), all);
            }
        }
    }

    /** Every field of the head and of its entries, by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (EntityType type : getAllEntities().values()) {
            for (Map.Entry<String, IDataEntityProperty> e : type.getFields().entrySet()) {
                fields.putIfAbsent(e.getKey(), e.getValue());
            }
        }
        return fields;
    }

    /** A field or entry of the head or of any entry. */
    public IDataEntityProperty findProperty(String name) {
        for (EntityType type : getAllEntities().values()) {
            IDataEntityProperty p = type.getProperties().get(name);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    /** The stand-in controls no special data permission. */
    public PermissionControlType getPermissionControlType() {
        return new PermissionControlType();
    }

    public kd.bos.dataentity.metadata.ICreateTimeProperty getCreateTimeProperty() {
        for (IDataEntityProperty p : getProperties()) {
            if (p instanceof kd.bos.dataentity.metadata.ICreateTimeProperty) {
                return (kd.bos.dataentity.metadata.ICreateTimeProperty) p;
            }
        }
        return null;
    }

    public kd.bos.dataentity.metadata.IModifyTimeProperty getModifyTimeProperty() {
        for (IDataEntityProperty p : getProperties()) {
            if (p instanceof kd.bos.dataentity.metadata.IModifyTimeProperty) {
                return (kd.bos.dataentity.metadata.IModifyTimeProperty) p;
            }
        }
        return null;
    }

    /** The id of the entity's metadata (the stand-in's forms are named by their number). */
    public String getEntityTypeId() {
        return getName();
    }

    /** The main organisation field: the one the form metadata names ("mainOrg"), or null. */
    public String getMainOrg() {
        com.alibaba.fastjson.JSONObject meta = kd.bos.form.FormMetadataCache.readMeta(getName());
        return meta == null ? null : meta.getString("mainOrg");
    }

    private String dbRouteKey;

    /** The database route of the entity: set, else its form metadata's "dbRoute", else sys. */
    public String getDBRouteKey() {
        com.alibaba.fastjson.JSONObject meta = dbRouteKey != null ? null : kd.bos.form.FormMetadataCache.readMeta(getName());
        return dbRouteKey != null ? dbRouteKey : meta != null && meta.getString("dbRoute") != null ? meta.getString("dbRoute") : "sys";
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }

    /** The entity's table: set, else its form metadata's "alias". */
    @Override
    public String getAlias() {
        com.alibaba.fastjson.JSONObject meta = alias != null ? null : kd.bos.form.FormMetadataCache.readMeta(getName());
        return alias != null || meta == null ? alias : meta.getString("alias");
    }
}
