// Stand-in for the platform's EntryInfo: the batch of an entry's rows loaded at a time: the row count when it was loaded, where the batch starts, and its size.
package kd.bos.dataentity.entity;

public class EntryInfo {
    private Integer rowCount;
    private int startRowIndex;
    private final int pageSize;

    public EntryInfo(Integer rowCount, int startRowIndex, int pageSize) {
        this.rowCount = rowCount;
        this.startRowIndex = startRowIndex;
        this.pageSize = pageSize;
    }

    public Integer getRowCount() {
        return rowCount;
    }

    public int getStartRowIndex() {
        return startRowIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    /** Whether a row index lies in the loaded batch. */
    public boolean inCurrentPage(int rowIndex) {
        return rowIndex >= startRowIndex && rowIndex < startRowIndex + pageSize;
    }

    void load(int rowCount, int startRowIndex) {
        this.rowCount = rowCount;
        this.startRowIndex = startRowIndex;
    }
}
