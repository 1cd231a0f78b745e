/*
 * Checks copyentryrow: each selected row gets a copy inserted directly after it, with a primary
 * key of its own, and the selected row indexes stay as they were.
 */
package kd.bos.form.operate.formop;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.operate.OpHostTest;
import kd.bos.mvc.bill.BillView;

class CopyEntryRowTest extends OpHostTest {
    @Test
    void eachSelectedRowIsCopiedRightAfterItselfAndStaysSelected() {
        BillView view = openBill(bill("B1", 1, 2, 3).getPkValue(), OperationStatus.EDIT);
        EntryGrid grid = view.getControl("entryentity");
        // Rows 0 and 2 hold qty 1 and 3; after copying, the rows read 1, 1, 2, 3, 3.
        grid.selectRows(new int[] {0, 2}, 0);
        view.invokeOperation("copyentryrow");
        assertEquals(List.of(1, 1, 2, 3, 3), column(view, "entryentity", "qty"));
        assertNotEquals(view.getModel().getEntryRowEntity("entryentity", 0).getPkValue(), view.getModel().getEntryRowEntity("entryentity", 1).getPkValue());
        // The selection keeps the indexes 0 and 2 as given; they are not shifted by the inserted
        // copies.
        assertArrayEquals(new int[] {0, 2}, grid.getEntryState().getSelectedRows());
    }
}
