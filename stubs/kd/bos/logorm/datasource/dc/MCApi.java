// Stand-in for the platform's MCApi: whether the data center of a tenant and account has elastic search on (off unless a test turns it on).
package kd.bos.logorm.datasource.dc;

import java.util.HashSet;
import java.util.Set;

import kd.bos.service.ServiceFactory;

public class MCApi {
    private final Set<String> elastic = new HashSet<>();

    public static MCApi create() {
        return ServiceFactory.getService(MCApi.class);
    }

    public boolean enableElastic(String tenantId, String accountId) {
        return elastic.contains(tenantId + "|" + accountId);
    }

    /** The way in for a test: turns elastic search on or off for a tenant and account. */
    public void setElasticEnabled(String tenantId, String accountId, boolean enabled) {
        if (enabled) {
            elastic.add(tenantId + "|" + accountId);
        } else {
            elastic.remove(tenantId + "|" + accountId);
        }
    }
}
