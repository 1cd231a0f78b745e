// Stand-in for the platform's JobInfo.
package kd.bos.schedule.api;

public class JobInfo {
}
