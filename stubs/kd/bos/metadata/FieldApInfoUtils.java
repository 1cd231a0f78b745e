// Stand-in for the platform's FieldApInfoUtils: the control info of every field of a form, in the order its metadata declares them (entries' fields too), as a layout shows them: a field's "ap" (mustInput, lock and visible status lists, fieldType) in forms/<form>.json, overridden by the layout's ("layouts": {<layout>: {"fields": {<key>: {...}}}}); with a mobile flag, from the layout's design in the metadata store (its mobile design), keyed by control key.
package kd.bos.metadata;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.BillTypeControlInfo;
import kd.bos.form.FormMetadataCache;

public class FieldApInfoUtils {
    private static final String ALL_STATUSES = "init,new,edit,view,submit,audit";

    public static Map<String, BillTypeControlInfo> getFullControlInfos(String layoutId, String formId) {
        Map<String, BillTypeControlInfo> infos = new LinkedHashMap<>();
        JSONObject meta = FormMetadataCache.readMeta(formId);
        if (meta == null) {
            return infos;
        }
        JSONObject layout = meta.getJSONObject("layouts") == null ? null : meta.getJSONObject("layouts").getJSONObject(layoutId);
        JSONObject overrides = layout == null || layout.getJSONObject("fields") == null ? new JSONObject() : layout.getJSONObject("fields");
        collect(formId, meta.getJSONObject("fields"), overrides, infos);
        return infos;
    }

    private static void collect(String entity, JSONObject fields, JSONObject overrides, Map<String, BillTypeControlInfo> infos) {
        if (fields == null) {
            return;
        }
        for (String key : fields.keySet()) {
            Object spec = fields.get(key);
            JSONObject s = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
            String type = spec instanceof String ? (String) spec : s.getString("type");
            if (type.endsWith("EntryProp")) {
                collect(key, s.getJSONObject("fields"), overrides, infos);
                continue;
            }
            JSONObject ap = new JSONObject();
            if (s.getJSONObject("ap") != null) {
                ap.putAll(s.getJSONObject("ap"));
            }
            if (overrides.getJSONObject(key) != null) {
                ap.putAll(overrides.getJSONObject(key));
            }
            String fieldType = ap.getString("fieldType") != null ? ap.getString("fieldType")
                    : "BooleanProp".equals(type) ? "CheckBoxField" : "MainOrgProp".equals(type) ? "OrgField" : type.replaceAll("Prop$", "Field");
            BillTypeControlInfo info = new BillTypeControlInfo(key, entity, s.getString("caption") == null ? key : s.getString("caption"),
                    fieldType, ap.getBooleanValue("mustInput"));
            String lock = ap.getString("lock");
            if (lock != null && !lock.isEmpty()) {
                info.getLocks().addAll(Arrays.asList(lock.split(",")));
            }
            info.getVisibles().addAll(Arrays.asList((ap.getString("visible") == null ? ALL_STATUSES : ap.getString("visible")).split(",")));
            infos.put(key, info);
        }
    }

    /** The control info of the visible field controls of a layout in the metadata store (its mobile design when mobile), keyed by control key in design order. */
    public static Map<String, BillTypeControlInfo> getFullControlInfos(String layoutId, String formId, boolean mobile) {
        Map<String, BillTypeControlInfo> infos = new LinkedHashMap<>();
        String id = kd.bos.metadata.dao.MetadataDao.getIdByNumber(layoutId, kd.bos.metadata.dao.MetaCategory.Form);
        kd.bos.metadata.form.FormMetadata layout = (kd.bos.metadata.form.FormMetadata) kd.bos.metadata.dao.MetadataDao.readRuntimeMeta(id,
                kd.bos.metadata.dao.MetaCategory.Form);
        if (layout == null) {
            return infos;
        }
        kd.bos.metadata.entity.EntityMetadata entity = (kd.bos.metadata.entity.EntityMetadata) kd.bos.metadata.dao.MetadataDao.readMeta(
                layout.getEntityId(), kd.bos.metadata.dao.MetaCategory.Entity);
        if (mobile && layout.getRootAp() instanceof kd.bos.metadata.form.BillFormAp && ((kd.bos.metadata.form.BillFormAp) layout.getRootAp()).getMobMeta() != null) {
            layout = ((kd.bos.metadata.form.BillFormAp) layout.getRootAp()).getMobMeta();
        }
        layout.bindEntityMetadata(entity);
        for (kd.bos.metadata.form.ControlAp<?> item : layout.getItems()) {
            if (!(item instanceof kd.bos.metadata.form.control.FieldAp) || ((kd.bos.metadata.form.control.FieldAp) item).getField() == null
                    || item.isInvisible() || item.isHidden()) {
                continue;
            }
            kd.bos.metadata.entity.commonfield.Field<?> field = ((kd.bos.metadata.form.control.FieldAp) item).getField();
            BillTypeControlInfo info = new BillTypeControlInfo(item.getKey(), field.getKey(), item.getName() == null ? item.getKey()
                    : item.getName().getLocaleValue(), field.getClass().getSimpleName(), field.isMustInput());
            info.setFieldId(field.getId());
            info.setDefValueType(field.getDefValueType());
            info.setMustInputType(field.getMustInputType());
            if (!item.getLock().isEmpty()) {
                info.getLocks().addAll(Arrays.asList(item.getLock().split(",")));
            }
            if (!item.getVisible().isEmpty()) {
                info.getVisibles().addAll(Arrays.asList(item.getVisible().split(",")));
            }
            infos.put(item.getKey(), info);
        }
        return infos;
    }
}
