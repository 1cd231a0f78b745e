// Stand-in for the platform's UrlService: the site's address is the request context's client URL.
package kd.bos.url;

import kd.bos.context.RequestContext;

public class UrlService {
    public static String getDomainContextUrl() {
        return RequestContext.get().getClientUrl();
    }
}
