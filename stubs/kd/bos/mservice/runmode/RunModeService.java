// Stand-in for the platform's RunModeService.
package kd.bos.mservice.runmode;

public class RunModeService {
}
