// Stand-in for the platform's FormConfig: a form's configuration as its metadata file (forms/<id>.json) gives it.
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.plugin.Plugin;

public class FormConfig {
    private final JSONObject meta;
    private LocaleString caption;
    private ShowType showType;

    public FormConfig(JSONObject meta) {
        this.meta = meta;
        this.caption = new LocaleString(meta.getString("caption"));
    }

    /** The metadata file this configuration was read from. */
    public JSONObject getMeta() {
        return meta;
    }

    public String getModelType() {
        return meta.getString("model");
    }

    public String getEntityTypeId() {
        return meta.getString("entity");
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public ShowType getShowType() {
        return showType == null && meta.containsKey("showType") ? ShowType.valueOf(meta.getString("showType")) : showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public List<Plugin> getPlugins() {
        return plugins("plugins");
    }

    /** The plug-ins of the list of this form. */
    public List<Plugin> getListPlugins() {
        return plugins("listPlugins");
    }

    private List<Plugin> plugins(String key) {
        List<Plugin> list = new ArrayList<>();
        if (meta.containsKey(key)) {
            for (Object name : meta.getJSONArray(key)) {
                // a plug-in is its class name, or {"className", "dynamicPlugin"}
                list.add(name instanceof JSONObject ? ((JSONObject) name).toJavaObject(Plugin.class) : new Plugin(name.toString()));
            }
        }
        return list;
    }

    /** Operation key to its metadata: "class" (the FormOperate class), "type" and "parameter". */
    public Map<String, Object> getOperation(String key) {
        JSONObject ops = meta.getJSONObject("operations");
        Object op = ops == null ? null : ops.get(key);
        if (op instanceof String) {
            JSONObject m = new JSONObject();
            m.put("class", op);
            op = m;
        }
        if (op != null) {
            ((JSONObject) op).putIfAbsent("key", key);
            ((JSONObject) op).putIfAbsent("type", key);
        }
        return (JSONObject) op;
    }

    /** The class name of a control the metadata declares ("controls", or "listControls" for the list): the name, or the "type" of an object that may also name the operation the control is bound to ("operationKey"). */
    public String getControlType(String key, boolean list) {
        Object control = control(key, list);
        return control instanceof JSONObject ? ((JSONObject) control).getString("type") : (String) control;
    }

    /** The operation a control of the form is bound to, or null. */
    public String getControlOperationKey(String key) {
        Object control = control(key, false);
        return control instanceof JSONObject ? ((JSONObject) control).getString("operationKey") : null;
    }

    private Object control(String key, boolean list) {
        JSONObject controls = meta.getJSONObject(list ? "listControls" : "controls");
        for (String k : controls == null ? new java.util.HashSet<String>() : controls.keySet()) {
            if (k.equalsIgnoreCase(key)) {
                return controls.get(k);
            }
        }
        return null;
    }

    /** The metadata object of a field or an entry, at any depth of "fields" (null for one given by its type only). */
    public JSONObject getFieldMeta(String key) {
        return fieldMeta(meta.getJSONObject("fields"), key);
    }

    private static JSONObject fieldMeta(JSONObject fields, String key) {
        for (String k : fields == null ? new java.util.HashSet<String>() : fields.keySet()) {
            if (fields.get(k) instanceof JSONObject) {
                JSONObject f = k.equalsIgnoreCase(key) ? fields.getJSONObject(k) : fieldMeta(fields.getJSONObject(k).getJSONObject("fields"), key);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The form of the list's user options ("listUserOption"). */
    public String getListUserOption() {
        return meta.getString("listUserOption");
    }
}
