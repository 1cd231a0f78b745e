// Stand-in for the platform's ICoreLicenseService: the licence service; the stand-in always refuses, so it reports no licensed product mode.
package kd.bos.license.api;

public class ICoreLicenseService {
    /** The licensed product mode: 0, no licensed mode. */
    public int getModeType() {
        return 0;
    }
}
