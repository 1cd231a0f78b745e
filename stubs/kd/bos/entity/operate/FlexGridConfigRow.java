// Stand-in for the platform's FlexGridConfigRow: a grid configuration column of a flex field, split into its own columns.
package kd.bos.entity.operate;

public class FlexGridConfigRow extends GridConfigurationRow {
    private boolean defaultSplit;

    public void copy(GridConfigurationRow row) {
        setFieldName(row.getFieldName());
        setWidth(row.getWidth());
        setTextAlign(row.getTextAlign());
        setFieldKey(row.getFieldKey());
        setChildren(row.getChildren());
        setFlexSplit(row.getFlexSplit());
    }

    public boolean isDefaultSplit() {
        return defaultSplit;
    }

    public void setDefaultSplit(boolean defaultSplit) {
        this.defaultSplit = defaultSplit;
    }
}
