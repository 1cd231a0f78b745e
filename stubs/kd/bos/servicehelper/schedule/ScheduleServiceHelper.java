// Stand-in for the platform's ScheduleServiceHelper: the scheduler in memory: a dispatched job is recorded (and kept as a sch_job record) and gets a task, whose progress and end state are what the scheduler reports (a test gives them through report); who waits for a task's end is called back then.
package kd.bos.servicehelper.schedule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.service.ServiceFactory;

public class ScheduleServiceHelper {
    private final List<JobInfo> jobs = new ArrayList<>();
    private final Map<String, TaskInfo> tasks = new LinkedHashMap<>();
    private final Map<String, List<Consumer<TaskInfo>>> waiting = new LinkedHashMap<>();

    private static ScheduleServiceHelper current() {
        return ServiceFactory.getService(ScheduleServiceHelper.class);
    }

    /** Records the job, saves it as a sch_job record, and makes its task; returns the task id. */
    public static String dispatch(JobInfo jobInfo) {
        ScheduleServiceHelper s = current();
        jobInfo.setId(String.valueOf(ORM.genLongId()));
        s.jobs.add(jobInfo);
        DynamicObject job = new DynamicObject(EntityMetadataCache.getDataEntityType("sch_job"));
        job.set("id", jobInfo.getId());
        job.set("name", jobInfo.getName());
        job.set("runbyuser_id", jobInfo.getRunByUserId());
        ORM.save(job);
        TaskInfo task = new TaskInfo();
        task.setId(String.valueOf(ORM.genLongId()));
        task.setJobId(jobInfo.getId());
        s.tasks.put(task.getId(), task);
        return task.getId();
    }

    public static TaskInfo queryTask(String taskId) {
        return current().tasks.get(taskId);
    }

    /** The jobs dispatched so far, in order. */
    public static List<JobInfo> getDispatchedJobs() {
        return current().jobs;
    }

    /** The scheduler's report of a task: its status, progress and data; a task that ends gets its end time and calls back who waits for it. */
    public static TaskInfo report(String taskId, String status, int progress, String data) {
        TaskInfo task = queryTask(taskId);
        task.setStatus(status);
        task.setProgress(progress);
        task.setData(data);
        if (task.isTaskEnd()) {
            task.setEndTime(System.currentTimeMillis());
            List<Consumer<TaskInfo>> listeners = current().waiting.remove(taskId);
            if (listeners != null) {
                listeners.forEach(l -> l.accept(task));
            }
        }
        return task;
    }

    /** Calls back when the task ends (at once when it has ended). */
    public static void waitForEnd(String taskId, Consumer<TaskInfo> listener) {
        TaskInfo task = queryTask(taskId);
        if (task != null && task.isTaskEnd()) {
            listener.accept(task);
        } else {
            current().waiting.computeIfAbsent(taskId, k -> new ArrayList<>()).add(listener);
        }
    }
}
