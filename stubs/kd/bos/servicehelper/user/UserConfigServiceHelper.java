// Stand-in for the platform's UserConfigServiceHelper: each user's settings by key, in memory (cleared by the host's reset).
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.Map;

import kd.bos.service.ServiceFactory;

public class UserConfigServiceHelper {
    private final Map<String, String> settings = new HashMap<>();

    private static Map<String, String> settings() {
        return ServiceFactory.getService(UserConfigServiceHelper.class).settings;
    }

    public static String getSetting(long userId, String key) {
        return settings().get(userId + "/" + key);
    }

    public static void setSetting(long userId, String key, String setting) {
        settings().put(userId + "/" + key, setting);
    }

    public static void clearSetting(long userId, String key) {
        settings().remove(userId + "/" + key);
    }
}
