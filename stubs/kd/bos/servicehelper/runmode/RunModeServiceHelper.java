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
        return without(filters, entityIdField, getAllEntityBlacklist());
    }

    /** The filters, and the cloud blacklist as "<field> not in" when it has entries. */
    public static kd.bos.orm.query.QFilter[] getCloudIdBlacklistFilters(kd.bos.orm.query.QFilter[] filters, String field) {
        return without(filters, field, getCloudBlacklist());
    }

    /** The filters, and the app and cloud blacklists as "not in" on the app and cloud fields. */
    public static kd.bos.orm.query.QFilter[] getAppAndCloudBlacklistFilters(kd.bos.orm.query.QFilter[] filters, String appField, String cloudField) {
        return without(without(filters, appField, getAppBlacklist()), cloudField, getCloudBlacklist());
    }

    private static kd.bos.orm.query.QFilter[] without(kd.bos.orm.query.QFilter[] filters, String field, Map<String, String> blacklist) {
        java.util.List<kd.bos.orm.query.QFilter> list = new java.util.ArrayList<>(filters == null ? java.util.List.of() : java.util.Arrays.asList(filters));
        if (!blacklist.isEmpty()) {
            list.add(new kd.bos.orm.query.QFilter(field, "not in", new java.util.ArrayList<>(blacklist.keySet())));
        }
        return list.toArray(new kd.bos.orm.query.QFilter[0]);
    }
}
