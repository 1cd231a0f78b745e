// Stand-in for the platform's RequestContext: who and where the current request is; a test may set its values.
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {
    /**
     * One context is shared by every thread here until reset replaces it, whereas the platform
     * keeps a separate context for each request thread.
     */
    private static RequestContext current = new RequestContext();
    private String userId = "1";
    private String accountId = "acct";
    private String tenantId = "tenant";
    private long orgId = 1L;
    private String loginIP = "127.0.0.1";
    private String client = "web";
    private String globalSessionId = "session";
    private String userOpenId;
    private String clientUrl = "http://localhost:8080/erp";

    public static RequestContext get() {
        return current;
    }

    public static void reset() {
        current = new RequestContext();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getCurrUserId() {
        return Long.parseLong(userId);
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public long getOrgId() {
        return orgId;
    }

    public String getLoginIP() {
        return loginIP;
    }

    public String getClient() {
        return client;
    }

    public Lang getLang() {
        return Lang.get();
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public String getUserOpenId() {
        return userOpenId;
    }

    public void setUserOpenId(String userOpenId) {
        this.userOpenId = userOpenId;
    }

    public String getClientUrl() {
        return clientUrl;
    }

    public void setClientUrl(String clientUrl) {
        this.clientUrl = clientUrl;
    }
}
