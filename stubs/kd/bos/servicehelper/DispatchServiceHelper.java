// Stand-in for the platform's DispatchServiceHelper: calls a service of an app; the form service's batchInvokeAction runs on the open page of the given page id, its createConfig reads the form metadata (formId, width); the debug metadata service reads the metadata of forms and apps.
package kd.bos.servicehelper;

import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;

public class DispatchServiceHelper {
    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... params) {
        if ("FormService".equals(serviceName) && "batchInvokeAction".equals(methodName)) {
            FormView view = (FormView) SessionManager.getCurrent().getView((String) params[0]);
            return view == null ? null : view.batchInvokeAction((String) params[1]);
        }
        if ("FormService".equals(serviceName) && "createConfig".equals(methodName)) {
            String formId = ((kd.bos.form.FormShowParameter) params[0]).getFormId();
            com.alibaba.fastjson.JSONObject meta = kd.bos.form.FormMetadataCache.readMeta(formId);
            java.util.Map<String, Object> config = new java.util.HashMap<>();
            config.put("formId", formId);
            config.put("width", meta == null ? null : meta.getString("width"));
            return config;
        }
        if ("DebugMetadataService".equals(serviceName)) {
            // The stand-in's metadata is in one in-memory cache, so the local and the distributed reads give the same:
            // a form's metadata, or an app's (getAppMeta...: its id and menus), by number.
            java.util.Map<String, Object> found = new java.util.LinkedHashMap<>();
            for (String number : (String[]) params[1]) {
                String app = kd.bos.servicehelper.devportal.BizAppServiceHelp.getAppIdByAppNumber(number);
                found.put(number, !methodName.startsWith("getAppMeta") ? kd.bos.form.FormMetadataCache.readMeta(number)
                        : kd.bos.servicehelper.devportal.BizAppServiceHelp.getAllAppMetadatas().stream().filter(a -> a.getId().equals(app)).findFirst().orElse(null));
            }
            return com.alibaba.fastjson.JSON.toJSONString(found);
        }
        throw new UnsupportedOperationException(serviceName + "." + methodName);
    }
}
