// Stand-in for the platform's TypesContainer: makes an instance of a type by its no-argument constructor.
package kd.bos.dataentity;

public class TypesContainer {
    public static Object createInstance(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The class of the name (loaded from the class path). */
    public static Class<?> getOrRegister(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
