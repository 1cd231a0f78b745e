// Stand-in for the platform's BackgroundTaskSubscriber: waits for a background task's end, then calls the job's close callback on the page that started it, in a request of that page with {taskinfo: the task as JSON}.
package kd.bos.schedule.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.SessionManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

public class BackgroundTaskSubscriber implements Runnable {
    private final JobFormInfo jobFormInfo;
    private final String taskId;

    public BackgroundTaskSubscriber(RequestContext context, JobFormInfo jobFormInfo, String taskId) {
        this.jobFormInfo = jobFormInfo;
        this.taskId = taskId;
    }

    public void run() {
        ScheduleServiceHelper.waitForEnd(taskId, this::ended);
    }

    private void ended(TaskInfo task) {
        CloseCallBack callBack = jobFormInfo.getCloseCallBack();
        IFormView view = SessionManager.getCurrent().getView(jobFormInfo.getParentPageId());
        if (callBack == null || view == null) {
            return;
        }
        ((kd.bos.mvc.form.FormView) view).request(() -> {
            Map<String, String> data = new HashMap<>();
            data.put("taskinfo", SerializationUtils.toJsonString(task));
            ClosedCallBackEvent e = new ClosedCallBackEvent(view, callBack.getActionId(), data);
            e.setView(view);
            Object owner = ((kd.bos.mvc.form.FormView) view).pluginOfClass(callBack.getClassName());
            try {
                if (owner == null) {
                    owner = Class.forName(callBack.getClassName()).getDeclaredConstructor().newInstance();
                }
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
            if (owner instanceof ICloseCallBack) {
                ((ICloseCallBack) owner).closedCallBack(e);
            } else if (owner instanceof IFormPlugin) {
                ((IFormPlugin) owner).closedCallBack(e);
            }
        });
    }
}
