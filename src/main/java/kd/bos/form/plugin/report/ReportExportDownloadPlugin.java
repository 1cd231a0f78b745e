/*
 * Shows the outcome of a report export task, given by the "taskId" custom parameter, and lets the
 * user download its file. beforeBindData loads the task and its schedule job, then fills in the
 * end time and the job name. It hides the download panel unless three checks pass in order: the
 * job's run-by user is the current user, the task did not fail, and its data has a download URL.
 * On success the URL goes into the page cache. The export button's click later reads it back and
 * sends a client download action.
 */
package kd.bos.form.plugin.report;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

public class ReportExportDownloadPlugin extends AbstractBillPlugIn {

    private static final String BOS_FORM_BUSINESS = "bos-form-business";
    private static final String DOWNLOAD_PANEL = "downloadpanel";
    private static final String BTN_EXPORT = "btnexport";

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        addClickListeners(BTN_EXPORT);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Closing skips the data-change check, so values filled in by beforeBindData do not
        // trigger an unsaved-changes prompt.
        e.setCheckDataChange(false);
    }

    public void beforeBindData(EventObject evt) {

        Object taskId = getView().getFormShowParameter().getCustomParam("taskId");
        // Without a task id the form keeps its default values and panel visibility.
        if (StringUtils.isBlank(taskId)) {
            return;
        }

        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId.toString());
        // The task end time is epoch milliseconds, wrapped in a Date for the field.
        getModel().setValue("endtime", new Date(taskInfo.getEndTime()));
        final String dataStr = taskInfo.getData();

        final String jobId = taskInfo.getJobId();
        final DynamicObject jobInfo = BusinessDataServiceHelper.loadSingle(jobId, "sch_job", "name, runbyuser");
        // If the job is gone, only the end time has been filled in and the panel visibility is
        // left untouched.
        if (jobInfo == null) {
            return;
        }
        getModel().setValue("name", jobInfo.get("name"));
        final DynamicObject creator = (DynamicObject) jobInfo.get("runbyuser");
        final String createId = creator.getString("id");
        // Ownership is checked before failure, so another user sees only the no-permission
        // message, never the task status. User ids are compared as strings.
        if (!StringUtils.equals(createId, RequestContext.get().getUserId())) {
            getView().setVisible(false, DOWNLOAD_PANEL);
            getView().showMessage(ResManager.loadKDString("非当前用户导出文件，无权下载。", "ReportExportDownloadPlugin_0", BOS_FORM_BUSINESS));
            return;
        }

        if (taskInfo.isFailure()) {
            getView().setVisible(false, DOWNLOAD_PANEL);
            getView().showTipNotification(ResManager.loadKDString("报表导出任务失败，无法下载文件。", "ReportExportDownloadPlugin_1", BOS_FORM_BUSINESS));
            return;
        }

        final Map<String, Object> data = SerializationUtils.fromJsonString(dataStr, Map.class);
        final String url = (String) data.get("downloadurl");
        if (StringUtils.isBlank(url)) {
            getView().setVisible(false, DOWNLOAD_PANEL);
            getView().showTipNotification(ResManager.loadKDString("文件路径为空，无法下载文件。", "ReportExportDownloadPlugin_2", BOS_FORM_BUSINESS));
            return;
        }

        getView().setVisible(true, DOWNLOAD_PANEL);
        // The click handler reads the URL from the page cache instead of querying the task again.
        getPageCache().put("url", url);
    }

    @Override
    public void click(EventObject evt) {
        if (BTN_EXPORT.equals(((Control) evt.getSource()).getKey())) {
            final IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
            // The URL travels to the client as the argument of a "download" action.
            proxy.addAction("download", getPageCache().get("url"));
        }

    }

}
