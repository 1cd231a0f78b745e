// Stand-in for the platform's AbstractReportFormPlugin: the base of report plug-ins; the report asks it for row styles when it shows its rows.
package kd.bos.report.plugin;

import java.util.List;

import kd.bos.entity.RowCellStyle;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractReportFormPlugin extends AbstractFormPlugin {
    public void setRowCellStyleEvent(List<RowCellStyle> rowCellStyles) {
    }
}
