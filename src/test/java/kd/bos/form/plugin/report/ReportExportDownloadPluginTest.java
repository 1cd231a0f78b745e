/*
 * Checks the download form of a report export task. It shows the job name and end time. The
 * download panel stays visible only when the current user ran the job, the task completed, and the
 * URL is not blank; each other case hides it with its own message. The export button adds a
 * download action carrying the URL.
 */
package kd.bos.form.plugin.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

class ReportExportDownloadPluginTest extends HostTest {
    @BeforeEach
    void user() {
        // User 1 runs every job below; the owner test expects the request user to be 1 as well.
        seed("bos_user", "id", 1L, "name", "admin");
    }

    /** A job run by user 1 that ended with the given status and data; opens its download form. */
    static FormView downloadFormOf(String status, String data) {
        JobInfo job = new JobInfo();
        job.setName("报表导出 - 销售报表");
        job.setRunByUserId(1L);
        String taskId = ScheduleServiceHelper.dispatch(job);
        ScheduleServiceHelper.report(taskId, status, 100, data);
        FormShowParameter p = new FormShowParameter();
        p.setFormId("bos_report_export_task");
        p.setCustomParam("taskId", taskId);
        return open(p);
    }

    @Test
    void ownerDownloadsTheExportedFile() {
        FormView view = downloadFormOf(TaskInfo.COMPLETED, "{\"downloadurl\":\"http://files/s.xlsx\"}");
        assertEquals("报表导出 - 销售报表", view.getModel().getValue("name"));
        assertTrue(view.getModel().getValue("endtime") instanceof Date);
        assertTrue(view.getVisibleState("downloadpanel"));
        view.click("btnexport");
        // The first recorded action is "download", with the URL as its argument.
        Object[] action = view.recorded("addAction").get(0);
        assertEquals("download", action[0]);
        assertEquals("http://files/s.xlsx", action[1]);
    }

    @Test
    void otherUserFailedTaskOrBlankUrlHideTheDownload() {
        // User 2 is not the runner 1, so the panel is hidden; the id is set back to 1 so the later
        // calls in this test run as the owner.
        RequestContext.get().setUserId("2");
        FormView other = downloadFormOf(TaskInfo.COMPLETED, "{\"downloadurl\":\"http://files/s.xlsx\"}");
        assertFalse(other.getVisibleState("downloadpanel"));
        assertEquals("非当前用户导出文件，无权下载。", other.lastShown("showMessage"));
        RequestContext.get().setUserId("1");

        // A failed task and a blank URL each hide the panel with a different tip.
        FormView failed = downloadFormOf(TaskInfo.FAILED, "{}");
        assertFalse(failed.getVisibleState("downloadpanel"));
        assertEquals("报表导出任务失败，无法下载文件。", failed.lastShown("showTipNotification"));

        FormView blank = downloadFormOf(TaskInfo.COMPLETED, "{\"downloadurl\":\"\"}");
        assertFalse(blank.getVisibleState("downloadpanel"));
        assertEquals("文件路径为空，无法下载文件。", blank.lastShown("showTipNotification"));
    }
}
