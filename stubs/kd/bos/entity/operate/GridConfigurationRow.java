// Stand-in for the platform's GridConfigurationRow: a column of a grid configuration: its field, caption, width, alignment, hidden and frozen flags, child columns, and for a flex column its split state (-1 not set, 0 merged, 1 split) and sizes.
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
    private int flexSplit = -1;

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

    public int getFlexSplit() {
        return flexSplit;
    }

    public void setFlexSplit(int flexSplit) {
        this.flexSplit = flexSplit;
    }

    private boolean hide;
    private boolean freeze;
    private boolean freezer;
    private int flexMaxSize;
    private int lastFlexMaxSize = -1;

    public GridConfigurationRow(LocaleString fieldName, int width, String textAlign, String fieldKey, boolean hide, boolean freeze, boolean freezer) {
        this(fieldName, width, textAlign, fieldKey);
        this.hide = hide;
        this.freeze = freeze;
        this.freezer = freezer;
    }

    /** The column width (the same value as width). */
    @com.alibaba.fastjson.annotation.JSONField(serialize = false)
    public int getColWidth() {
        return width;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public boolean isFreeze() {
        return freeze;
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    public boolean isFreezer() {
        return freezer;
    }

    public void setFreezer(boolean freezer) {
        this.freezer = freezer;
    }

    public void setFlexMaxSize(int flexMaxSize) {
        this.flexMaxSize = flexMaxSize;
    }

    /** The number of split columns when the column was last split (-1 when never recorded). */
    public int getLastFlexMaxSize() {
        return lastFlexMaxSize;
    }

    public void setLastFlexMaxSize(int lastFlexMaxSize) {
        this.lastFlexMaxSize = lastFlexMaxSize;
    }
}
