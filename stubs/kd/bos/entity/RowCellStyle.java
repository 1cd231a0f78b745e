// Stand-in for the platform's RowCellStyle: the fore and back colour of one report row.
package kd.bos.entity;

public class RowCellStyle {
    private final Short foreColor;
    private final Short backColor;
    private final int row;

    public RowCellStyle(Short foreColor, Short backColor, int row) {
        this.foreColor = foreColor;
        this.backColor = backColor;
        this.row = row;
    }

    public Short getForeColor() {
        return foreColor;
    }

    public Short getBackColor() {
        return backColor;
    }

    public int getRow() {
        return row;
    }
}
