// Stand-in for the platform's JobType.
package kd.bos.schedule.api;

public class JobType {
}
