// Stand-in for the platform's ServiceSvcFactory: hands out the stand-in services of ServiceFactory.
package kd.bos.service;

public class ServiceSvcFactory {
    public static <T> T getService(Class<T> type) {
        return ServiceFactory.getService(type);
    }
}
