// Stand-in for the platform's ReportTaskParam: the task a report list runs (its id and type).
package kd.bos.entity.report;

public class ReportTaskParam {
    private String taskId;
    private String taskType;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }
}
