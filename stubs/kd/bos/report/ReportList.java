// Stand-in for the platform's ReportList.
package kd.bos.report;

public class ReportList {
}
