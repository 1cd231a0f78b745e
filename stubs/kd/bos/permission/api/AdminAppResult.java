// Stand-in for the platform's AdminAppResult: whether a user's administration is limited to some apps, and those apps.
package kd.bos.permission.api;

import java.util.List;

public class AdminAppResult {
    private final boolean needAdminAppRange;
    private final List<String> appIds;

    public AdminAppResult(boolean needAdminAppRange, List<String> appIds) {
        this.needAdminAppRange = needAdminAppRange;
        this.appIds = appIds;
    }

    public boolean needAdminAppRange() {
        return needAdminAppRange;
    }

    public List<String> getAppIds() {
        return appIds;
    }
}
