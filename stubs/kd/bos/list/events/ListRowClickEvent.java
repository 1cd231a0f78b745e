// Stand-in for the platform's ListRowClickEvent: a row of a list was clicked.
package kd.bos.list.events;

import java.util.EventObject;

public class ListRowClickEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final int row;
    private final int pageIndex;

    public ListRowClickEvent(Object source, int row, int pageIndex) {
        super(source);
        this.row = row;
        this.pageIndex = pageIndex;
    }

    public int getRow() {
        return row;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
