// Stand-in for the platform's TreeRow: a row of a tree entry with its id, parent id, index and parent row.
package kd.bos.form.operate;

public class TreeRow {
    private String id;
    private String parentId;
    private int rowIndex;
    private TreeRow parentRow;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public TreeRow getParentRow() {
        return parentRow;
    }

    public void setParentRow(TreeRow parentRow) {
        this.parentRow = parentRow;
    }
}
