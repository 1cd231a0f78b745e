// Stand-in for the platform's ServiceFactory: one in-memory instance per service class of the stand-in.
package kd.bos.service;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> type) {
        return (T) SERVICES.computeIfAbsent(type, t -> {
            try {
                return t.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No stand-in for the service " + t.getName(), e);
            }
        });
    }

    public static synchronized void clear() {
        SERVICES.clear();
    }
}
