// Stand-in for the platform's TX: opens transactions; a store that writes inside one registers how to undo the write, and the undo runs when the transaction rolls back.
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

public class TX {
    private static final Deque<TXHandle> OPEN = new ArrayDeque<>();

    /** A new transaction, independent of the one around it. */
    public static synchronized TXHandle requiresNew() {
        TXHandle handle = new TXHandle();
        OPEN.push(handle);
        return handle;
    }

    /** Registers the undo of a write with the innermost open transaction (none: the write stands). */
    public static synchronized void onRollback(Runnable undo) {
        TXHandle handle = OPEN.peek();
        if (handle != null) {
            handle.addUndo(undo);
        }
    }

    static synchronized void end(TXHandle handle) {
        OPEN.remove(handle);
    }
}
