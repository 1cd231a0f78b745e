/*
 * Checks SetEntryTop, which moves the selected rows of an entry to its start. Moved rows keep
 * their row order, whatever order they were selected in. A block already at the top is refused
 * with a tip, but a selection with a gap moves its lower rows up to close it. In a tree entry a
 * node moves to the top of its siblings with its children.
 */
package kd.bos.form.operate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.bill.BillView;

class SetEntryTopTest extends OpHostTest {
    @Test
    void selectedRowsGoToTheTopInTheirOrder() {
        BillView view = openBill(bill("B1", 1, 2, 3, 4).getPkValue(), OperationStatus.EDIT);
        // Rows 3 and 1 are selected out of order, yet they move up in row order, qty 2 then 4,
        // giving 2, 4, 1, 3.
        view.<EntryGrid>getControl("entryentity").selectRows(new int[] {3, 1}, 3);
        new SetEntryTop("entryentity", view).invokeOperation();
        assertEquals(List.of(2, 4, 1, 3), column(view, "entryentity", "qty"));
    }

    @Test
    void rowsAlreadyOnTopTogetherAreRefusedButAGapIsClosed() {
        BillView view = openBill(bill("B1", 1, 2, 3).getPkValue(), OperationStatus.EDIT);
        EntryGrid grid = view.getControl("entryentity");
        // Rows 0 and 1 are already the first two rows, so nothing can move up.
        grid.selectRows(new int[] {0, 1}, 0);
        new SetEntryTop("entryentity", view).invokeOperation();
        assertEquals("所选行已到达顶行，无法置顶。", view.lastShown("showTipNotification"));
        // Row 0 is at the top but row 2 is not; row 2 moves up next to it, so 1, 2, 3 becomes 1,
        // 3, 2.
        grid.selectRows(new int[] {0, 2}, 0);
        new SetEntryTop("entryentity", view).invokeOperation();
        assertEquals(List.of(1, 3, 2), column(view, "entryentity", "qty"));
    }

    @Test
    void aTreeNodeGoesToTheTopOfItsParentWithItsChildren() {
        BillView view = openBill(null, OperationStatus.ADDNEW);
        tree(view, "a", "b", "b1", "c");
        // Selecting b and its child b1 moves them together above a, so a, b, b1, c becomes b, b1,
        // a, c.
        view.<EntryGrid>getControl("treeentry").selectRows(new int[] {1, 2}, 1);
        new SetEntryTop("treeentry", view).invokeOperation();
        assertEquals(List.of("b", "b1", "a", "c"), column(view, "treeentry", "node"));
    }
}
