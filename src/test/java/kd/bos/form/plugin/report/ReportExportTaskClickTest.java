/*
 * Moves a report's export into the background and then clicks that background task, checking what
 * the report view shows for each task state. A running task reopens the modal export progress form
 * with its percent, and the proxy keeps that form's page id. A completed task with a download url
 * opens the export task form, and the task is deleted and no longer known to the proxy. A failed,
 * aborted or refused task only shows a message and is kept. The exportFrom and taskId helpers come
 * from the progress form's test, and background joins them with the progress form's OK click.
 */
package kd.bos.form.plugin.report;

import static kd.bos.form.plugin.report.ReportExportProgressFormPluginTest.exportFrom;
import static kd.bos.form.plugin.report.ReportExportProgressFormPluginTest.taskId;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.ProgressBar;
import kd.bos.mvc.form.FormView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

class ReportExportTaskClickTest extends HostTest {
    /** An export moved to the background; its task id. */
    static String background(FormView report) {
        FormView progress = exportFrom(report);
        // OK is pressed before the task id is read, so every test below starts from a task created
        // through the progress form.
        progress.click("btnok");
        return taskId(progress);
    }

    /**
     * The view records each form it showed under showForm, and the last record is cast because the
     * recording holds plain objects.
     */
    static FormShowParameter lastShownForm(FormView view) {
        return (FormShowParameter) view.lastShown("showForm");
    }

    @Test
    void runningTaskReopensTheProgressFormOnce() {
        FormView report = open("bos_basereport");
        String taskId = background(report);
        // The task is RUNNING at 45 percent with no result, and that percent must reappear on the
        // reopened form's progress bar.
        ScheduleServiceHelper.report(taskId, TaskInfo.RUNNING, 45, null);
        TaskClientProxy.click(taskId);
        FormShowParameter p = lastShownForm(report);
        assertEquals("bos_reportexportprogress", p.getFormId());
        assertEquals(ShowType.Modal, p.getOpenStyle().getShowType());
        assertEquals(taskId, p.getCustomParam("export_taskid"));
        assertEquals("bos_basereport", p.getCustomParam("entitynumber"));
        // The proxy holds the page id of the progress form it opened, so the same task maps back
        // to that page.
        assertEquals(p.getPageId(), TaskClientProxy.getProgressPageId(taskId));
        assertEquals(45, report.getView(p.getPageId()).<ProgressBar>getControl("progressbarap").getPercent());

        // After this repeat click the report has recorded exactly two showForm calls, so a count
        // that grows with every click fails here.
        TaskClientProxy.click(taskId);
        assertEquals(2, report.recorded("showForm").size());
    }

    @Test
    void successfulTaskOpensTheDownloadFormAndLeavesTheList() {
        seed("bos_user", "id", 1L, "name", "admin");
        FormView report = open("bos_basereport");
        String taskId = background(report);
        // The task is COMPLETED at 100 with a result that holds a download url, which is the case
        // that opens the download form instead of the progress form.
        ScheduleServiceHelper.report(taskId, TaskInfo.COMPLETED, 100, "{\"downloadurl\":\"http://files/r.xlsx\"}");
        TaskClientProxy.click(taskId);
        FormShowParameter p = lastShownForm(report);
        assertEquals("bos_report_export_task", p.getFormId());
        assertEquals(taskId, p.getCustomParam("taskId"));
        // The view records delTask with this task id, and isExistTask is false afterwards.
        assertEquals(taskId, report.lastShown("delTask"));
        assertFalse(TaskClientProxy.isExistTask(taskId));
    }

    @Test
    void endedTaskWithoutResultGivesTheReasonOrATip() {
        FormView report = open("bos_basereport");
        String failed = background(report);
        // The failure reason is set on the queried task before it reports FAILED, and its result
        // holds only a total, so the reason is shown as an error.
        ScheduleServiceHelper.queryTask(failed).setFailureReason("磁盘已满");
        ScheduleServiceHelper.report(failed, TaskInfo.FAILED, 10, "{\"total\":1}");
        TaskClientProxy.click(failed);
        assertEquals("磁盘已满", report.lastShown("showErrMessage"));

        String aborted = background(report);
        // An ABORTED task with no result and no reason gets a fixed tip instead of an error.
        ScheduleServiceHelper.report(aborted, TaskInfo.ABORTED, 10, null);
        TaskClientProxy.click(aborted);
        assertEquals("后台任务已终止，请刷新页面。", report.lastShown("showTipNotification"));

        String refused = background(report);
        // This task is COMPLETED, but its result sets fail to true, so its failmessage is shown as
        // a plain message and the download form is not opened.
        ScheduleServiceHelper.report(refused, TaskInfo.COMPLETED, 100, "{\"fail\":true,\"failmessage\":\"无导出权限\"}");
        TaskClientProxy.click(refused);
        assertEquals("无导出权限", report.lastShown("showMessage"));
        // None of the three ended tasks was deleted, because delTask was never recorded.
        assertEquals(List.of(), report.recorded("delTask"));
    }

    @Test
    void runningTaskOfAClosedReportCannotReopen() {
        FormView main = open("bos_basereport");
        FormView report = open("bos_basereport");
        // The progress form is opened from report with main's page id, and the click below reaches
        // report through main, which records sendFormAction with report as its value.
        FormView first = exportFrom(report, main.getPageId());
        first.click("btnok");
        TaskClientProxy.click(taskId(first));
        assertEquals(report, main.lastShown("sendFormAction"));
        FormView second = exportFrom(report, main.getPageId());
        second.click("btnok");
        // Report is closed before the click, so main shows a message instead of sending the
        // action.
        report.close();
        TaskClientProxy.click(taskId(second));
        assertEquals("启动导出任务的列表界面已关闭，无法再打开导出进度界面", main.lastShown("showMessage"));
    }
}
