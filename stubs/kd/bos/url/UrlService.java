// Stand-in for the platform's UrlService.
package kd.bos.url;

public class UrlService {
}
