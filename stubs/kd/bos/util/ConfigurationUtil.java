// Stand-in for the platform's ConfigurationUtil: the configuration is the system properties; change(key, value) is the configuration centre changing a key, which sets the property and tells the observers of the key.
package kd.bos.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigurationUtil {
    private static final Map<String, List<ConfigurationChangeListener>> OBSERVERS = new HashMap<>();

    public static synchronized void observeChange(String key, ConfigurationChangeListener listener) {
        OBSERVERS.computeIfAbsent(key, k -> new ArrayList<>()).add(listener);
    }

    public static synchronized void change(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
        for (ConfigurationChangeListener l : OBSERVERS.getOrDefault(key, new ArrayList<>())) {
            l.onChange(key, value);
        }
    }
}
