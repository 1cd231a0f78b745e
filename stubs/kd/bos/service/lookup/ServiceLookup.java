// Stand-in for the platform's ServiceLookup: one process serves every app; the apps deployed on their own are named by the system property mservice.deployed.apps (none by default), and an app id that is not deployed routes to its app (the part before the first dot).
package kd.bos.service.lookup;

import java.util.Arrays;

public class ServiceLookup {
    public static boolean hasDeployedAppId(String appId) {
        return Arrays.asList(System.getProperty("mservice.deployed.apps", "").split(",")).contains(appId);
    }

    public static String getServiceAppId(String appId) {
        return appId == null || hasDeployedAppId(appId) || !appId.contains(".") ? appId : appId.substring(0, appId.indexOf('.'));
    }

    /** The service of the app: one in-memory instance per service class. */
    public static <T> T lookup(Class<T> type, String appId) {
        return kd.bos.service.ServiceFactory.getService(type);
    }
}
