// Stand-in for the platform's ReportList: the list control of a report, with the split service of its flex columns.
package kd.bos.report;

import kd.bos.form.control.Control;

public class ReportList extends Control {
    private final FlexColumnSplitService flexColumnSplitService = new FlexColumnSplitService();

    public FlexColumnSplitService getFlexColumnSplitService() {
        return flexColumnSplitService;
    }
}
