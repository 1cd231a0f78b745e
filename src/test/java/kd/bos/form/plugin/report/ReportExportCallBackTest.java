/*
 * Checks the callback that ends a background report export. When the task ends, the callback
 * downloads the downloadurl from the task data if one is present. It then shows the task message
 * according to messageType: "1" as an error notification, "2" as a message box, and other types
 * not at all. A task with null data shows nothing.
 */
package kd.bos.form.plugin.report;

import static kd.bos.form.plugin.report.ReportExportTaskClickTest.background;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.mvc.form.FormView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

class ReportExportCallBackTest extends HostTest {
    @Test
    void endedBackgroundExportDownloadsAndShowsTheTaskMessage() {
        FormView report = open("bos_basereport");
        // background(report) supplies the task id that this report is about.
        ScheduleServiceHelper.report(background(report), TaskInfo.COMPLETED, 100,
                "{\"downloadurl\":\"http://files/a.xlsx\",\"messageType\":\"1\",\"message\":\"部分数据未导出\"}");
        assertEquals("http://files/a.xlsx", report.lastShown("download"));
        assertEquals("部分数据未导出", report.lastShown("showErrorNotification"));

        ScheduleServiceHelper.report(background(report), TaskInfo.COMPLETED, 100, "{\"messageType\":\"2\",\"message\":\"已导出\"}");
        assertEquals("已导出", report.lastShown("showMessage"));
        // This data has no downloadurl, so the download count stays at 1.
        assertEquals(1, report.recorded("download").size());

        ScheduleServiceHelper.report(background(report), TaskInfo.COMPLETED, 100, "{\"messageType\":\"3\",\"message\":\"其他\"}");
        // Type "3" shows no message, so only the earlier "2" message is recorded.
        assertEquals(1, report.recorded("showMessage").size());
    }

    @Test
    void taskWithoutDataGivesNothing() {
        FormView report = open("bos_basereport");
        // A failed task with null data gives neither a download nor a message.
        ScheduleServiceHelper.report(background(report), TaskInfo.FAILED, 0, null);
        assertNull(report.lastShown("download"));
        assertNull(report.lastShown("showMessage"));
    }
}
