// Stand-in for the platform's ManageServiceHelper: the clouds and apps an administrator disabled (disableCloud, disableApp); none by default.
package kd.bos.servicehelper.smc;

import java.util.HashSet;
import java.util.Set;

import kd.bos.service.ServiceFactory;

public class ManageServiceHelper {
    private final Set<String> disabledApps = new HashSet<>();
    private final Set<String> disabledClouds = new HashSet<>();

    public static Set<String> getDisabledAppIds() {
        return new HashSet<>(ServiceFactory.getService(ManageServiceHelper.class).disabledApps);
    }

    public static Set<String> getDisabledCloudIds() {
        return new HashSet<>(ServiceFactory.getService(ManageServiceHelper.class).disabledClouds);
    }

    public static void disableApp(String appId) {
        ServiceFactory.getService(ManageServiceHelper.class).disabledApps.add(appId);
    }

    public static void disableCloud(String cloudId) {
        ServiceFactory.getService(ManageServiceHelper.class).disabledClouds.add(cloudId);
    }
}
