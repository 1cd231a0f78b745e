// Stand-in for the platform's EncreptSessionUtils: the stand-in has no session to put into a URL, so the URL stays as it is.
package kd.bos.session;

public class EncreptSessionUtils {
    public static String encryptSession(String url) {
        return url;
    }
}
