// Stand-in for the platform's DispatchServiceHelper: calls a service of an app; the form service's batchInvokeAction runs on the open page of the given page id.
package kd.bos.servicehelper;

import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;

public class DispatchServiceHelper {
    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... params) {
        if ("FormService".equals(serviceName) && "batchInvokeAction".equals(methodName)) {
            FormView view = (FormView) SessionManager.getCurrent().getView((String) params[0]);
            return view == null ? null : view.batchInvokeAction((String) params[1]);
        }
        throw new UnsupportedOperationException(serviceName + "." + methodName);
    }
}
