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

    /** The filters and one more: the field is not one of the blacklisted entity ids (none more when the blacklist is empty). */
    public static kd.bos.orm.query.QFilter[] getEntityIdBlacklistFilters(kd.bos.orm.query.QFilter[] filters, String entityIdField) {
        if (current().entityBlacklist.isEmpty()) {
            return filters;
        }
        kd.bos.orm.query.QFilter[] all = java.util.Arrays.copyOf(filters, filters.length + 1);
        all[filters.length] = new kd.bos.orm.query.QFilter(entityIdField, "not in", new java.util.ArrayList<>(current().entityBlacklist.keySet()));
        return all;
    }
}
