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
}
