// Stand-in for the platform's RequestContextInfo: the tenant and account of the current request (those of RequestContext).
package kd.bos.db;

import kd.bos.context.RequestContext;

public class RequestContextInfo {
    public static RequestContextInfo get() {
        return new RequestContextInfo();
    }

    public String getTenantId() {
        return RequestContext.get().getTenantId();
    }

    public String getAccountId() {
        return RequestContext.get().getAccountId();
    }
}
