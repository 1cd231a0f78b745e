// Stand-in for the platform's GridConfigurationRow: a column of a grid configuration: its field, caption, width, alignment and child columns.
package kd.bos.entity.operate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class GridConfigurationRow {
    private LocaleString fieldName;
    private int width;
    private String textAlign;
    private String fieldKey;
    private List<GridConfigurationRow> children = new ArrayList<>();
    private Boolean flexSplit;

    public GridConfigurationRow() {
    }

    public GridConfigurationRow(LocaleString fieldName, int width, String textAlign, String fieldKey) {
        this.fieldName = fieldName;
        this.width = width;
        this.textAlign = textAlign;
        this.fieldKey = fieldKey;
    }

    public LocaleString getFieldName() {
        return fieldName;
    }

    public void setFieldName(LocaleString fieldName) {
        this.fieldName = fieldName;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public List<GridConfigurationRow> getChildren() {
        return children;
    }

    public void setChildren(List<GridConfigurationRow> children) {
        this.children = children;
    }

    public Boolean getFlexSplit() {
        return flexSplit;
    }

    public void setFlexSplit(Boolean flexSplit) {
        this.flexSplit = flexSplit;
    }
}
