// Stand-in for the platform's ScheduleServiceHelper.
package kd.bos.servicehelper.schedule;

public class ScheduleServiceHelper {
}
