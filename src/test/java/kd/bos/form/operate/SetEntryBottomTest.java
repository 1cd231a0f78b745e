/*
 * Checks SetEntryBottom, which moves the selected rows of an entry to its end. Moved rows keep
 * their relative order. A block of rows already at the bottom, or an empty selection, is refused
 * with a tip and the rows stay as they were. In a tree entry a node moves to the end of its
 * siblings, taking its children with it.
 */
package kd.bos.form.operate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.bill.BillView;

class SetEntryBottomTest extends OpHostTest {
    @Test
    void selectedRowsGoToTheBottomInTheirOrder() {
        BillView view = openBill(bill("B1", 1, 2, 3, 4).getPkValue(), OperationStatus.EDIT);
        // Rows 0 and 2 hold qty 1 and 3; they move behind 2 and 4, so the expected order is 2, 4,
        // 1, 3.
        view.<EntryGrid>getControl("entryentity").selectRows(new int[] {0, 2}, 0);
        new SetEntryBottom("entryentity", view).invokeOperation();
        assertEquals(List.of(2, 4, 1, 3), column(view, "entryentity", "qty"));
    }

    @Test
    void rowsAlreadyAtTheBottomTogetherAreRefused() {
        BillView view = openBill(bill("B1", 1, 2, 3).getPkValue(), OperationStatus.EDIT);
        // Rows 1 and 2 are the last two rows and next to each other, so no row can move down.
        view.<EntryGrid>getControl("entryentity").selectRows(new int[] {1, 2}, 1);
        new SetEntryBottom("entryentity", view).invokeOperation();
        assertEquals("所选行已到达底行，无法置底。", view.lastShown("showTipNotification"));
        // An empty selection with focus -1 gives a different tip, asking for data to be selected.
        view.<EntryGrid>getControl("entryentity").selectRows(new int[0], -1);
        new SetEntryBottom("entryentity", view).invokeOperation();
        assertEquals("请选择要执行的数据。", view.lastShown("showTipNotification"));
        assertEquals(List.of(1, 2, 3), column(view, "entryentity", "qty"));
    }

    @Test
    void aTreeNodeGoesToTheBottomOfItsParentWithItsChildren() {
        BillView view = openBill(null, OperationStatus.ADDNEW);
        // The tree helper gives a, b and c at the top level and b1 as a child of b, so rows read
        // a, b, b1, c.
        tree(view, "a", "b", "b1", "c");
        // Node a moves past b with its child b1 and past c, which yields b, b1, c, a.
        view.<EntryGrid>getControl("treeentry").selectRows(new int[] {0}, 0);
        new SetEntryBottom("treeentry", view).invokeOperation();
        assertEquals(List.of("b", "b1", "c", "a"), column(view, "treeentry", "node"));
    }
}
