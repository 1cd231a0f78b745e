// Stand-in for the platform's TXHandle: one transaction: commit keeps the writes made so far; markRollback, or closing with writes not committed, undoes them in reverse order.
package kd.bos.db.tx;

import java.util.ArrayList;
import java.util.List;

public class TXHandle implements AutoCloseable {
    private final List<Runnable> undo = new ArrayList<>();
    private boolean rollback;

    void addUndo(Runnable action) {
        undo.add(action);
    }

    public void commit() {
        if (!rollback) {
            undo.clear();
        }
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        TX.end(this);
        for (int i = undo.size() - 1; i >= 0; i--) {
            undo.get(i).run();
        }
        undo.clear();
    }
}
