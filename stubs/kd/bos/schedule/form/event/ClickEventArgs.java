// Stand-in for the platform's ClickEventArgs: a click on a background task: the page showing the task list, the task and its job.
package kd.bos.schedule.form.event;

import kd.bos.form.IFormView;
import kd.bos.schedule.form.JobFormInfo;

public class ClickEventArgs {
    private final IFormView mainView;
    private final String taskId;
    private final JobFormInfo jobFormInfo;

    public ClickEventArgs(IFormView mainView, String taskId, JobFormInfo jobFormInfo) {
        this.mainView = mainView;
        this.taskId = taskId;
        this.jobFormInfo = jobFormInfo;
    }

    public IFormView getMainView() {
        return mainView;
    }

    public String getTaskId() {
        return taskId;
    }

    public JobFormInfo getJobFormInfo() {
        return jobFormInfo;
    }
}
