// Stand-in for the platform's ReportView: the view of a report; each time it shows its rows it asks the plug-ins for row styles, records them, and caches its list's task parameter.
package kd.bos.mvc.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.RowCellStyle;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.mvc.form.FormView;
import kd.bos.report.IReportView;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class ReportView extends FormView implements IReportView {
    @Override
    protected void loadData() {
        super.loadData();
        refresh();
    }

    public void refresh() {
        request(() -> {
            List<RowCellStyle> styles = new ArrayList<>();
            pluginProxy.fire(AbstractReportFormPlugin.class, p -> p.setRowCellStyleEvent(styles));
            record("setRowCellStyle", styles);
            reportCache.setReportTaskParam(getPageId(), "reportlistap", new ReportTaskParam());
        });
    }

    private final ReportCache reportCache = new ReportCache();
    private boolean largeData;

    public ReportCache getReportCache() {
        return reportCache;
    }

    public boolean isLargeData() {
        return largeData;
    }

    /** The report list is a ReportList unless the metadata says otherwise. */
    @Override
    protected String controlType(String key) {
        String type = super.controlType(key);
        return type == null && "reportlistap".equalsIgnoreCase(key) ? "ReportList" : type;
    }
}
