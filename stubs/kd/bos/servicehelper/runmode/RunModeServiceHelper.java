// Stand-in for the platform's RunModeServiceHelper: the run mode's blacklists (id to name); each is what a test has put in, empty by default and after a reset.
package kd.bos.servicehelper.runmode;

import java.util.HashMap;
import java.util.Map;

import kd.bos.service.ServiceFactory;

public class RunModeServiceHelper {
    private final Map<String, String> appBlacklist = new HashMap<>();
    private final Map<String, String> cloudBlacklist = new HashMap<>();
    private final Map<String, String> entityBlacklist = new HashMap<>();

    private static RunModeServiceHelper current() {
        return ServiceFactory.getService(RunModeServiceHelper.class);
    }

    public static Map<String, String> getAppBlacklist() {
        return current().appBlacklist;
    }

    public static Map<String, String> getCloudBlacklist() {
        return current().cloudBlacklist;
    }

    public static Map<String, String> getAllEntityBlacklist() {
        return current().entityBlacklist;
    }
}
