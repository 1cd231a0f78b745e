// Stand-in for the platform's FormMetadataCache: reads a form's metadata from forms/<id>.json on the class path.
package kd.bos.form;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public class FormMetadataCache {
    private static final Map<String, JSONObject> METAS = new HashMap<>();

    /** The metadata of a form, or null when the form has none. */
    public static synchronized JSONObject readMeta(String formId) {
        if (formId == null) {
            return null;
        }
        return METAS.computeIfAbsent(formId, id -> {
            try (InputStream in = FormMetadataCache.class.getResourceAsStream("/forms/" + id + ".json")) {
                if (in == null) {
                    return null;
                }
                JSONObject meta = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
                meta.putIfAbsent("id", id);
                meta.putIfAbsent("entity", id);
                meta.putIfAbsent("model", "DynamicFormModel");
                return meta;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static FormConfig getFormConfig(String formId) {
        JSONObject meta = readMeta(formId);
        if (meta == null) {
            throw new IllegalArgumentException("No metadata for the form " + formId);
        }
        return new FormConfig(meta);
    }

    /** The configuration of a form's list (from the form's metadata), or null when the form has none. */
    public static FormConfig getListFormConfig(String formId) {
        JSONObject meta = readMeta(formId);
        return meta == null ? null : new FormConfig(meta);
    }
}
