/*
 * Checks the report export progress form. On opening, it dispatches a realtime export job, caches
 * the task id and job form info, and starts the progress bar. Each bar tick reads the task's
 * progress and counts. An ended task takes two ticks: 99 percent first, then 100 with the download
 * or stop tip on the report page, and the form closes. Cancel sets an AppCache suspend flag that
 * turns the ended task into a stop, and OK or a confirmed close moves the export to the
 * background. A form reopened with export_taskid follows the running task.
 */
package kd.bos.form.plugin.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.report.ReportView;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

class ReportExportProgressFormPluginTest extends HostTest {
    /**
     * complete equals total, so this counts as a full result; it has a URL and message type "2".
     */
    static final String DONE = "{\"total\":10,\"complete\":10,\"downloadurl\":\"http://files/r.xlsx\",\"messageType\":\"2\",\"message\":\"ok\"}";

    /** The report page shows the export progress form as the report's export button does. */
    static FormView exportFrom(FormView report) {
        // Passes a null root page id.
        return exportFrom(report, null);
    }

    /** The same, from a report opened in the main page of the given id. */
    static FormView exportFrom(FormView report, String rootPageId) {
        FormShowParameter p = new FormShowParameter();
        p.setRootPageId(rootPageId);
        p.setFormId("bos_reportexportprogress");
        p.setServiceAppId("bos");
        p.setCustomParam("entityname", "基础报表");
        p.setCustomParam("entitynumber", "bos_basereport");
        // Forwarded unchanged as a job parameter, as asserted below.
        p.setCustomParam("permissionItemId", "47150e89000000ac");
        report.showForm(p);
        // The shown form is fetched from the report view by its page id.
        return (FormView) report.getView(p.getPageId());
    }

    static String taskId(FormView progress) {
        // The same key is used as a custom parameter when a form is reopened on an existing task.
        return progress.getPageCache().get("export_taskid");
    }

    static ProgressBar bar(FormView view) {
        return view.getControl("progressbarap");
    }

    @Test
    void startDispatchesTheExportJobAndStartsTheBar() {
        FormView progress = exportFrom(open("bos_basereport"));
        assertEquals("正在导出基础报表，完成后将自动下载", progress.<Label>getControl("listname").getText());
        assertTrue(bar(progress).isStarted());
        List<JobInfo> jobs = ScheduleServiceHelper.getDispatchedJobs();
        assertEquals(1, jobs.size());
        JobInfo job = jobs.get(0);
        assertEquals(JobType.REALTIME, job.getJobType());
        assertEquals("kd.bos.mvc.export.ReportExportDataTask", job.getTaskClassname());
        assertEquals("bos", job.getAppId());
        assertEquals("报表导出 - 基础报表", job.getName());
        assertEquals(1L, job.getRunByUserId());
        assertEquals("47150e89000000ac", job.getParams().get("permissionItemId"));
        assertEquals(job.getId(), ScheduleServiceHelper.queryTask(taskId(progress)).getJobId());
        assertEquals("true", progress.getPageCache().get("isstart"));
        JobFormInfo info = SerializationUtils.fromJsonString(progress.getPageCache().get("export_jobforminfo"), JobFormInfo.class);
        assertEquals(ReportExportTaskClick.class.getName(), info.getClickClassName());
        assertEquals(ReportExportCallBack.class.getName(), info.getCloseCallBack().getClassName());
        // The job form info gives the click handler, the close callback, a 7200 timeout and the
        // entity number.
        assertEquals(7200, info.getTimeout());
        assertEquals("bos_basereport", info.getParams().get("entitynumber"));
    }

    @Test
    void exportAppIsItsOwnExportServiceWhenDeployedElseTheSharedExportApp() {
        try {
            // With only report_exp deployed, the job uses that app; once bos.export is also
            // listed, the job goes there instead.
            System.setProperty("mservice.deployed.apps", "report_exp");
            exportFrom(open("bos_basereport"));
            System.setProperty("mservice.deployed.apps", "bos.export,report_exp");
            exportFrom(open("bos_basereport"));
        } finally {
            // Cleared so that other tests see no deployed-apps setting.
            System.clearProperty("mservice.deployed.apps");
        }
        assertEquals("report_exp", ScheduleServiceHelper.getDispatchedJobs().get(0).getAppId());
        assertEquals("bos.export", ScheduleServiceHelper.getDispatchedJobs().get(1).getAppId());
    }

    @Test
    void runningTaskShowsItsProgressAndCounts() {
        FormView progress = exportFrom(open("bos_basereport"));
        ScheduleServiceHelper.report(taskId(progress), TaskInfo.RUNNING, 100, "{\"total\":10,\"complete\":4}");
        bar(progress).tick();
        // The task reports 100, but the bar shows 99 until the task has ended and been handled.
        assertEquals(99, bar(progress).getPercent());
        assertEquals("10", progress.<Label>getControl("total").getText());
        assertEquals("4", progress.<Label>getControl("complete").getText());
        assertFalse(progress.getVisibleState("inittips"));
        // Counts arriving hide the initial tips and push gr 1 to progressdatas.
        assertEquals("progressdatas", progress.recorded("updateControlMetadata").get(0)[0]);
        assertEquals(Map.of("gr", 1), progress.recorded("updateControlMetadata").get(0)[1]);
    }

    @Test
    void endedTaskDownloadsOnTheNextTickAndCloses() {
        FormView report = open("bos_basereport");
        FormView progress = exportFrom(report);
        ScheduleServiceHelper.report(taskId(progress), TaskInfo.COMPLETED, 100, DONE);
        // The first tick after the end stops at 99 and keeps the form open; the second tick does
        // the download and message on the report page and closes.
        bar(progress).tick();
        assertEquals(99, bar(progress).getPercent());
        assertFalse(progress.isClosed());
        bar(progress).tick();
        assertEquals(100, bar(progress).getPercent());
        assertEquals("http://files/r.xlsx", report.lastShown("download"));
        assertEquals("ok", report.lastShown("showMessage"));
        assertTrue(progress.isClosed());
        assertFalse(bar(progress).isStarted());
    }

    @Test
    void failedTaskGivesAnErrorAndStopsTheBar() {
        FormView progress = exportFrom(open("bos_basereport"));
        ScheduleServiceHelper.report(taskId(progress), TaskInfo.FAILED, 30, null);
        bar(progress).tick();
        assertEquals("导出失败，请查日志分析", progress.lastShown("showErrorNotification"));
        // A failure disables OK and stops the bar but leaves the form open.
        assertFalse(progress.getEnableState("btnok"));
        assertFalse(bar(progress).isStarted());
        assertFalse(progress.isClosed());
    }

    @Test
    void cancelStopsTheExportAndTheEndedTaskGivesNoDownload() {
        FormView report = open("bos_basereport");
        FormView progress = exportFrom(report);
        // Cancel shows a loading text, hides the export panel and writes "EXPT_SUSPEND_" plus the
        // entity number into AppCache.
        progress.click("btncancel");
        assertEquals("导出正在终止，请稍等。", progress.lastShown("showLoading").toString());
        assertFalse(progress.getVisibleState("exportpanel"));
        assertNotNull(AppCache.get(null).get("EXPT_SUSPEND_bos_basereport", String.class));
        // While stopping, closing neither closes the form nor asks for confirmation.
        progress.close();
        assertFalse(progress.isClosed());
        assertTrue(progress.recorded("showConfirm").isEmpty());

        ScheduleServiceHelper.report(taskId(progress), TaskInfo.COMPLETED, 100, DONE);
        bar(progress).tick();
        bar(progress).tick();
        // After a cancel, the ended task gives a stop tip instead of a download, closes the form
        // and removes the suspend key.
        assertEquals("导出数据已被中止。", report.lastShown("showTipNotification"));
        assertNull(report.lastShown("download"));
        assertTrue(progress.isClosed());
        assertNull(AppCache.get(null).get("EXPT_SUSPEND_bos_basereport", String.class));
    }

    @Test
    void partialResultCountsAsStopped() {
        FormView report = open("bos_basereport");
        FormView progress = exportFrom(report);
        // 6 of 10 completed counts as stopped even though a URL is present.
        ScheduleServiceHelper.report(taskId(progress), TaskInfo.COMPLETED, 100, "{\"total\":10,\"complete\":6,\"downloadurl\":\"http://files/r.xlsx\"}");
        bar(progress).tick();
        bar(progress).tick();
        assertEquals("导出数据已被中止。", report.lastShown("showTipNotification"));
        assertNull(report.lastShown("download"));
    }

    @Test
    void okMovesTheExportToTheBackground() {
        ReportView report = (ReportView) open("bos_basereport");
        FormView progress = exportFrom(report);
        String taskId = taskId(progress);
        // OK closes the form, clears the task's progress page id, and records the task as
        // backgroundExport for reportlistap in the report cache.
        progress.click("btnok");
        assertTrue(progress.isClosed());
        assertEquals("", TaskClientProxy.getProgressPageId(taskId));
        ReportTaskParam param = report.getReportCache().getReportTaskParam(report.getPageId(), "reportlistap");
        assertEquals(taskId, param.getTaskId());
        assertEquals("backgroundExport", param.getTaskType());
        assertTrue(TaskClientProxy.isExistTask(taskId));

        // Once in the background, the finished task downloads on the report page without any tick.
        ScheduleServiceHelper.report(taskId, TaskInfo.COMPLETED, 100, DONE);
        assertEquals("http://files/r.xlsx", report.lastShown("download"));
    }

    @Test
    void closingWhileRunningAsksToMoveToTheBackground() {
        FormView progress = exportFrom(open("bos_basereport"));
        // Closing while running is refused, asks with OK/Cancel and pauses the bar.
        progress.close();
        assertFalse(progress.isClosed());
        Object[] confirm = progress.recorded("showConfirm").get(0);
        assertEquals("您确认要把导出转为后台执行？", confirm[0]);
        assertEquals(MessageBoxOptions.OKCancel, confirm[2]);
        assertFalse(bar(progress).isStarted());

        // Cancel resumes the bar and keeps the form.
        progress.answerConfirm(MessageBoxResult.Cancel);
        assertTrue(bar(progress).isStarted());
        assertFalse(progress.isClosed());

        progress.close();
        progress.answerConfirm(MessageBoxResult.Yes);
        assertTrue(progress.isClosed());
        assertTrue(TaskClientProxy.isExistTask(taskId(progress)));
    }

    @Test
    void reopenedFormResumesAtTheTaskProgress() {
        FormView report = open("bos_basereport");
        String taskId = taskId(exportFrom(report));
        // 60 percent with 3 of 5 done.
        ScheduleServiceHelper.report(taskId, TaskInfo.RUNNING, 60, "{\"total\":5,\"complete\":3}");
        FormShowParameter p = new FormShowParameter();
        p.setFormId("bos_reportexportprogress");
        p.setCustomParam("entitynumber", "bos_basereport");
        // With export_taskid set, the form attaches to that task and dispatches no other.
        p.setCustomParam("export_taskid", taskId);
        report.showForm(p);
        FormView reopened = (FormView) report.getView(p.getPageId());
        assertEquals(60, bar(reopened).getPercent());
        assertEquals("3", reopened.<Label>getControl("complete").getText());
        // it follows the running task and starts no other
        assertEquals(1, ScheduleServiceHelper.getDispatchedJobs().size());
        reopened.close();
        // The followed task is still running, so closing asks the confirmation once.
        assertEquals(1, reopened.recorded("showConfirm").size());
    }
}
