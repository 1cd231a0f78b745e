// Stand-in for the platform's CacheKeyUtil: the keys of the caches; the account is the request's.
package kd.bos.entity.cache;

import kd.bos.context.RequestContext;

public class CacheKeyUtil {
    public static String getAcctId() {
        return RequestContext.get().getAccountId();
    }
}
