// Stand-in for the platform's DcBinder: binds the elements of a dcxml text to a bean class.
package kd.bos.dataentity.serialization;

public class DcBinder {
    private final Class<?> beanClass;

    public DcBinder(Class<?> beanClass) {
        this.beanClass = beanClass;
    }

    public Class<?> getBeanClass() {
        return beanClass;
    }
}
