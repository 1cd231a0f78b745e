// Stand-in for the platform's TaskClientProxy: the user's list of background tasks in memory; click(taskId) is the user clicking a task there, which runs the job's click class.
package kd.bos.schedule.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.service.ServiceFactory;

public class TaskClientProxy {
    private final Map<String, JobFormInfo> tasks = new LinkedHashMap<>();
    private final Map<String, String> progressPageIds = new LinkedHashMap<>();

    private static TaskClientProxy current() {
        return ServiceFactory.getService(TaskClientProxy.class);
    }

    public static boolean isExistTask(String taskId) {
        return current().tasks.containsKey(taskId);
    }

    public static void addTask(IFormView view, JobFormInfo jobFormInfo, TaskInfo taskInfo) {
        ((FormView) view).record("addTask", jobFormInfo, taskInfo);
        current().tasks.put(taskInfo.getId(), jobFormInfo);
    }

    public static void delTask(IFormView view, String taskId) {
        ((FormView) view).record("delTask", taskId);
        current().tasks.remove(taskId);
    }

    public static void setProgressPageId(String taskId, String pageId) {
        current().progressPageIds.put(taskId, pageId);
    }

    public static String getProgressPageId(String taskId) {
        return current().progressPageIds.get(taskId);
    }

    /** The user clicks the task in the list: the job's click class is called with the page that shows the list (the root page, else the parent page). */
    public static void click(String taskId) {
        JobFormInfo info = current().tasks.get(taskId);
        IFormView main = SessionManager.getCurrent().getView(info.getRootPageId());
        if (main == null) {
            main = SessionManager.getCurrent().getView(info.getParentPageId());
        }
        try {
            AbstractTaskClick click = (AbstractTaskClick) Class.forName(info.getClickClassName()).getDeclaredConstructor().newInstance();
            click.click(new ClickEventArgs(main, taskId, info));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
