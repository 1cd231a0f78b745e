// Stand-in for the platform's ReportException.
package kd.bos.entity.report;

public class ReportException {
}
