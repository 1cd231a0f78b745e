// Stand-in for the platform's JobType: how the scheduler runs a job.
package kd.bos.schedule.api;

public enum JobType {
    REALTIME
}
