/*
 * Supplies fixed row cell styles for reports: three entries built from predefined POI HSSF colour
 * indexes, red with pink for the values 2 and 4, and red with no second colour for 5.
 */
package kd.bos.form.plugin.report;

import java.util.List;

import kd.bos.entity.RowCellStyle;
import kd.bos.report.plugin.AbstractReportFormPlugin;

import org.apache.poi.hssf.util.HSSFColor;

/**
 * 基础报表样式插件。
 */
public class ReportStylePlugin extends AbstractReportFormPlugin{

	@Override
	public void setRowCellStyleEvent(List<RowCellStyle> rowCellStyles) {
		rowCellStyles.add(new RowCellStyle(HSSFColor.HSSFColorPredefined.RED.getIndex(), HSSFColor.HSSFColorPredefined.PINK.getIndex(), 2));
		rowCellStyles.add(new RowCellStyle(HSSFColor.HSSFColorPredefined.RED.getIndex(), HSSFColor.HSSFColorPredefined.PINK.getIndex(), 4));
		rowCellStyles.add(new RowCellStyle(HSSFColor.HSSFColorPredefined.RED.getIndex(), null, 5));
	}

}
