// Stand-in for the platform's FieldApInfoUtils: the control info of every field of a form, in the order its metadata declares them (entries' fields too), as a layout shows them: a field's "ap" (mustInput, lock and visible status lists, fieldType) in forms/<form>.json, overridden by the layout's ("layouts": {<layout>: {"fields": {<key>: {...}}}}).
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
}
