// Stand-in for the platform's CacheLoginData: login data cached by type (a test sets it), such as a tenant's chat-app enterprise id and key.
package kd.bos.login;

import java.util.HashMap;
import java.util.Map;

public class CacheLoginData {
    private static final Map<String, Map<String, String>> CACHE = new HashMap<>();

    public static String getType4YzjEKey(String tenantId) {
        return "yzjekey_" + tenantId;
    }

    public static Map<String, String> getCache(String type) {
        return new HashMap<>(CACHE.getOrDefault(type, new HashMap<>()));
    }

    public static void putCache(String type, Map<String, String> values) {
        CACHE.put(type, new HashMap<>(values));
    }
}
