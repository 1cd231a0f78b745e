// Stand-in for the platform's SystemParamServiceHelper: application parameters kept in memory by view type, app, account book and org.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.AppParam;
import kd.bos.service.ServiceFactory;

public class SystemParamServiceHelper {
    /** The stored parameters (one instance per host, cleared with the services). */
    public static class Store {
        final Map<String, Map<String, Object>> params = new HashMap<>();
    }

    private static String key(AppParam p) {
        return p.getViewType() + "|" + p.getAppId() + "|" + p.getActBookId() + "|" + p.getOrgId();
    }

    /** The saved parameters, or null when none were saved. */
    public static Map<String, Object> loadAppParameterFromCache(AppParam param) {
        Map<String, Object> values = ServiceFactory.getService(Store.class).params.get(key(param));
        return values == null ? null : new HashMap<>(values);
    }

    /** The way in for a test or a try: saves the parameters of one application. */
    public static void saveAppParameter(AppParam param, Map<String, Object> values) {
        ServiceFactory.getService(Store.class).params.put(key(param), new HashMap<>(values));
    }
}
