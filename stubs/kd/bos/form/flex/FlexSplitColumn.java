// Stand-in for the platform's FlexSplitColumn: one column a flex field is split into.
package kd.bos.form.flex;

import kd.bos.dataentity.entity.LocaleString;

public class FlexSplitColumn {
    private LocaleString columnName;
    private Object dataIndex;

    public LocaleString getColumnName() {
        return columnName;
    }

    public void setColumnName(LocaleString columnName) {
        this.columnName = columnName;
    }

    public Object getDataIndex() {
        return dataIndex;
    }

    public void setDataIndex(Object dataIndex) {
        this.dataIndex = dataIndex;
    }
}
