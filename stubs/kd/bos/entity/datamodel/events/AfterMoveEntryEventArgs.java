// Stand-in for the platform's AfterMoveEntryEventArgs: entry rows have been moved (up, down, to the top or to the bottom).
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class AfterMoveEntryEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;

    public AfterMoveEntryEventArgs(Object source) {
        super(source);
    }
}
