// Stand-in for the platform's AppReader: the stand-in keeps no app number and id cache, so there is nothing to clean.
package kd.bos.metadata.devportal;

public class AppReader {
    public static void cleanAllAppNumberAndIdCache() {
    }
}
