// Stand-in for the platform's BillTypeServiceHelper: the layouts of a form are those its metadata declares ("layouts": {<number>: {"name": ...}}); in the stand-in a layout's id is its number.
package kd.bos.servicehelper.billtype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormMetadataCache;

public class BillTypeServiceHelper {
    public static List<Map<String, Object>> getBillLayoutByFormId(String formId, boolean includeMobile) {
        List<Map<String, Object>> layouts = new ArrayList<>();
        JSONObject meta = FormMetadataCache.readMeta(formId);
        JSONObject declared = meta == null ? null : meta.getJSONObject("layouts");
        if (declared != null) {
            for (String number : declared.keySet()) {
                Map<String, Object> layout = new HashMap<>();
                layout.put("id", number);
                layout.put("number", number);
                layout.put("name", new LocaleString(declared.getJSONObject(number).getString("name")));
                layouts.add(layout);
            }
        }
        return layouts;
    }

    /** The PC layouts of a bill form in the metadata store: the form itself first, then the layouts of its entity (id, number, name). */
    public static List<Map<String, Object>> getBillLayoutByFormId(String formId) {
        return layouts(formId, "BillFormModel", false);
    }

    /** The mobile layouts of a bill form: the form itself first when it has a mobile design, then the mobile forms of its entity. */
    public static List<Map<String, Object>> getMobileBillLayoutByFormId(String formId) {
        return layouts(formId, "MobileBillFormModel", true);
    }

    private static List<Map<String, Object>> layouts(String formId, String modelType, boolean mobile) {
        String id = kd.bos.metadata.dao.MetadataDao.getIdByNumber(formId, kd.bos.metadata.dao.MetaCategory.Form);
        kd.bos.metadata.form.FormMetadata form = (kd.bos.metadata.form.FormMetadata) kd.bos.metadata.dao.MetadataDao.readMeta(id,
                kd.bos.metadata.dao.MetaCategory.Form);
        List<Map<String, Object>> layouts = new ArrayList<>();
        if (form == null) {
            return layouts;
        }
        boolean withMob = form.getRootAp() instanceof kd.bos.metadata.form.BillFormAp && ((kd.bos.metadata.form.BillFormAp) form.getRootAp()).getMobMeta() != null;
        return kd.bos.db.DB.query(kd.bos.db.DBRoute.meta, "SELECT fid, fnumber FROM t_meta_formdesign WHERE fentityid = ? AND fmasterid = ' ' "
                + "AND (fmodeltype = ? OR fid = ?) ORDER BY CASE WHEN fid = ? THEN 0 ELSE 1 END, fnumber",
                new Object[] {form.getEntityId(), modelType, id, id}, rs -> {
                    while (rs.next()) {
                        if (!mobile || withMob || !rs.getString("fid").equals(id)) {
                            Map<String, Object> layout = new HashMap<>();
                            layout.put("id", rs.getString("fid"));
                            layout.put("number", rs.getString("fnumber"));
                            layouts.add(layout);
                        }
                    }
                    for (Map<String, Object> layout : layouts) {
                        layout.put("name", kd.bos.db.DB.query(kd.bos.db.DBRoute.meta, "SELECT flocaleid, fname FROM t_meta_formdesign_l WHERE fid = ?",
                                new Object[] {layout.get("id")}, names -> {
                                    LocaleString name = new LocaleString();
                                    while (names.next()) {
                                        name.put(names.getString("flocaleid"), names.getString("fname"));
                                    }
                                    return name;
                                }));
                    }
                    return layouts;
                });
    }

    /** Makes the bill type the default of its bill form; the other bill types of the form stop being default. */
    public static void setDefaultBillType(Long billTypeId) {
        kd.bos.dataentity.entity.DynamicObject billType = kd.bos.orm.ORM.create().queryOne("bos_billtype", billTypeId);
        for (kd.bos.dataentity.entity.DynamicObject other : kd.bos.orm.ORM.select("bos_billtype",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("billformid", "=", billType.get("billformid"))})) {
            other.set("isdefault", billTypeId.equals(other.getPkValue()));
            kd.bos.orm.ORM.save(other);
        }
    }
}
