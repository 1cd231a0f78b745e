// Stand-in for the platform's SystemParamService: the public system parameters, in memory (a test sets them).
package kd.bos.mservice.sysparam;

import java.util.HashMap;
import java.util.Map;

public class SystemParamService {
    private static final Map<String, Object> PUBLIC_PARAMETERS = new HashMap<>();

    public Object loadPublicParameterFromCache(String key) {
        return PUBLIC_PARAMETERS.get(key);
    }

    /** Sets (or, with null, removes) a public parameter. */
    public static void setPublicParameter(String key, Object value) {
        if (value == null) {
            PUBLIC_PARAMETERS.remove(key);
        } else {
            PUBLIC_PARAMETERS.put(key, value);
        }
    }
}
