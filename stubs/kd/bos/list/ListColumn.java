// Stand-in for the platform's ListColumn: a column of a list showing one field; it can be sorted unless switched off.
package kd.bos.list;

public class ListColumn implements IListColumn {
    private String listFieldKey;
    private boolean columnOrder = true;

    public String getListFieldKey() {
        return listFieldKey;
    }

    public void setListFieldKey(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    public boolean isColumnOrder() {
        return columnOrder;
    }

    public void setColumnOrder(boolean columnOrder) {
        this.columnOrder = columnOrder;
    }
}
