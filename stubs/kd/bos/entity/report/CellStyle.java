// Stand-in for the platform's CellStyle.
package kd.bos.entity.report;

public class CellStyle {
}
