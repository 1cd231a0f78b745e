// Stand-in for the platform's HyperLinkClickEvent: a hyperlink of a grid row was clicked.
package kd.bos.form.events;

import java.util.EventObject;

public class HyperLinkClickEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final int rowIndex;
    private final int pageIndex;

    public HyperLinkClickEvent(Object source, int rowIndex, int pageIndex) {
        super(source);
        this.rowIndex = rowIndex;
        this.pageIndex = pageIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
