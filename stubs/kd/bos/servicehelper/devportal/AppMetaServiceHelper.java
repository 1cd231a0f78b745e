// Stand-in for the platform's AppMetaServiceHelper: the developer is the current ISV; an app's metadata is its bos_devportal_bizapp record (menus in appmenus, business units in funcpackets), deployed from JSON of that record.
package kd.bos.servicehelper.devportal;

import kd.bos.entity.ISVInfo;
import kd.bos.servicehelper.ISVServiceHelper;

public class AppMetaServiceHelper {
    public static String getDeveloperInfo() {
        ISVInfo isv = ISVServiceHelper.getISVInfo();
        return isv == null ? null : isv.getId();
    }

    /** The ISV that owns an app (its record's isv). */
    public static String getIsvByAppId(String appId) {
        kd.bos.dataentity.entity.DynamicObject app = kd.bos.orm.ORM.create().queryOne("bos_devportal_bizapp", appId);
        return app == null ? null : app.getString("isv");
    }

    /** An app's metadata: its element, menus and business units, from its record (null when there is none). */
    public static kd.bos.metadata.devportal.AppMetadata loadAppMetadataFromCacheById(String appId, boolean isRuntime) {
        kd.bos.dataentity.entity.DynamicObject app = kd.bos.orm.ORM.create().queryOne("bos_devportal_bizapp", appId);
        if (app == null) {
            return null;
        }
        kd.bos.metadata.devportal.AppMetadata meta = new kd.bos.metadata.devportal.AppMetadata();
        meta.setId(app.getString("id"));
        meta.setAppElement(new kd.bos.entity.devportal.AppElement(app.getString("id"), app.getString("number"),
                new kd.bos.dataentity.entity.LocaleString(app.getString("name"))));
        for (kd.bos.dataentity.entity.DynamicObject row : app.getDynamicObjectCollection("appmenus")) {
            kd.bos.entity.devportal.AppMenuElement menu = new kd.bos.entity.devportal.AppMenuElement(row.getString("id"), row.getString("formid"),
                    row.getString("parametertype"));
            menu.setNumber(row.getString("number"));
            menu.setName(new kd.bos.dataentity.entity.LocaleString(row.getString("name")));
            meta.getAppMenus().add(menu);
        }
        for (kd.bos.dataentity.entity.DynamicObject row : app.getDynamicObjectCollection("funcpackets")) {
            meta.getAppFunctionPackets().add(new kd.bos.entity.devportal.AppFunctionPacketElement(row.getString("id"),
                    new kd.bos.dataentity.entity.LocaleString(row.getString("name"))));
        }
        return meta;
    }

    /** A business unit of an app, or null. */
    public static kd.bos.entity.devportal.AppFunctionPacketElement getFunctionPacketById(String id, String appId, boolean isRuntime) {
        kd.bos.metadata.devportal.AppMetadata meta = loadAppMetadataFromCacheById(appId, isRuntime);
        for (kd.bos.entity.devportal.AppFunctionPacketElement p : meta == null ? new java.util.ArrayList<kd.bos.entity.devportal.AppFunctionPacketElement>()
                : meta.getAppFunctionPackets()) {
            if (p.getId().equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** Deploys an app's metadata: the JSON of its bos_devportal_bizapp record (fields, and rows of its entries) is saved. */
    public static void deployAppMetadata(String content) {
        kd.bos.entity.MainEntityType type = kd.bos.entity.EntityMetadataCache.getDataEntityType("bos_devportal_bizapp");
        kd.bos.orm.ORM.save(record(type, com.alibaba.fastjson.JSON.parseObject(content)));
    }

    private static kd.bos.dataentity.entity.DynamicObject record(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type,
            com.alibaba.fastjson.JSONObject json) {
        kd.bos.dataentity.entity.DynamicObject obj = new kd.bos.dataentity.entity.DynamicObject(type);
        for (String key : json.keySet()) {
            kd.bos.dataentity.metadata.IDataEntityProperty p = type.getProperties().get(key);
            if (p instanceof kd.bos.entity.property.EntryProp) {
                kd.bos.dataentity.entity.DynamicObjectCollection rows = obj.getDynamicObjectCollection(key);
                for (Object row : json.getJSONArray(key)) {
                    rows.add(record(rows.getDynamicObjectType(), (com.alibaba.fastjson.JSONObject) row));
                }
            } else {
                obj.set(key + (p instanceof kd.bos.entity.property.BasedataProp ? "_id" : ""), json.get(key));
            }
        }
        return obj;
    }
}
