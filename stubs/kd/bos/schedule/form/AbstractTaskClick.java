// Stand-in for the platform's AbstractTaskClick: the base of a background task's click handler: the clicked task, its job, and the pages around it.
package kd.bos.schedule.form;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

public abstract class AbstractTaskClick {
    private ClickEventArgs args;

    public void click(ClickEventArgs e) {
        this.args = e;
    }

    public String getTaskId() {
        return args.getTaskId();
    }

    public JobFormInfo getJobFormInfo() {
        return args.getJobFormInfo();
    }

    public IFormView getMainView() {
        return args.getMainView();
    }

    /** The page that started the job, or null when it is closed. */
    public IFormView getParentView() {
        JobFormInfo info = getJobFormInfo();
        return info == null ? null : SessionManager.getCurrent().getView(info.getParentPageId());
    }

    public TaskInfo queryTask() {
        return ScheduleServiceHelper.queryTask(getTaskId());
    }

    public boolean isExistProgressForm() {
        String pageId = TaskClientProxy.getProgressPageId(getTaskId());
        return StringUtils.isNotBlank(pageId) && SessionManager.getCurrent().existView(pageId);
    }

    public void setProgressPageId(String pageId) {
        TaskClientProxy.setProgressPageId(getTaskId(), pageId);
    }
}
