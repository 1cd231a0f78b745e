// Stand-in for the platform's TaskInfo.
package kd.bos.schedule.api;

public class TaskInfo {
}
