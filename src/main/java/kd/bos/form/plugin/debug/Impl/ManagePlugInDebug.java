package kd.bos.form.plugin.debug.Impl;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import kd.bos.form.plugin.debug.executor.DMethodParam;

/**
 * The members of one class that the debug form may reach: its methods and fields, its own or inherited, public or not.
 */
public class ManagePlugInDebug {
    private final Class<?> type;

    private ManagePlugInDebug(Class<?> type) {
        this.type = type;
    }

    /** The members of the named class, or null when there is no such class. */
    public static ManagePlugInDebug getType(String className) {
        try {
            // Class.forName also initialises the class, so its static initialisers run on lookup.
            return new ManagePlugInDebug(Class.forName(className));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** A method of the name taking as many arguments as given (a field of the name when the arguments are null), or null. */
    public AccessibleObject getAction(String name, List<DMethodParam> params) {
        if (params == null) {
            return field(name);
        }
        // Matches by name and argument count only, not by types; the nearest class wins, and among
        // its overloads, whichever getDeclaredMethods lists first.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == params.size()) {
                    // Lets private and protected methods be invoked.
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        // Reaches public methods declared only on interfaces, which the superclass walk never
        // visits.
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == params.size()) {
                return m;
            }
        }
        return null;
    }

    /** A method of the name (with any arguments), else a field of the name, or null. */
    public AccessibleObject getAction(String name) {
        // Public methods only; of several overloads, the first getMethods lists, in no set order.
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name)) {
                return m;
            }
        }
        return field(name);
    }

    private Field field(String name) {
        // Searches from the class upward, so a subclass field hides a superclass field of the same
        // name.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    return f;
                }
            }
        }
        return null;
    }
}
