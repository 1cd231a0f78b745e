// Stand-in for the platform's RunModeService: the stand-in keeps no run-mode cache, so there is nothing to remove.
package kd.bos.mservice.runmode;

public class RunModeService {
    public void removeCache(String key) {
    }
}
