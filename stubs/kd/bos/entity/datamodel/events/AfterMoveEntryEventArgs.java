// Stand-in for the platform's AfterMoveEntryEventArgs: rows of an entry were moved (up, down, to the top or bottom).
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class AfterMoveEntryEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String entryKey;
    private final int[] rowIndexs;

    public AfterMoveEntryEventArgs(Object source, String entryKey, int[] rowIndexs) {
        super(source);
        this.entryKey = entryKey;
        this.rowIndexs = rowIndexs;
    }

    public String getEntryKey() {
        return entryKey;
    }
}
