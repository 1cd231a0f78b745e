// Stand-in for the platform's ReportTaskParam.
package kd.bos.entity.report;

public class ReportTaskParam {
}
