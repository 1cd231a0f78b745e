/*
 * Tests moving selected entry rows down by one in three kinds of entry. A plain entry swaps rows
 * directly. A paged entry moves only within its current batch. In a tree entry, a node moves below
 * its next sibling together with its children. A selection that includes the last row, or the
 * batch's last row, is refused with a tip and leaves the order unchanged.
 */
package kd.bos.form.operate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.bill.BillView;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class MoveEntryDownTest extends OpHostTest {
    @Test
    void selectedRowsMoveDownOneRowAndTheLastRowIsRefused() {
        BillView view = openBill(bill("B1", 1, 2, 3, 4).getPkValue(), OperationStatus.EDIT);
        EntryGrid grid = view.getControl("entryentity");
        // Rows 0 and 1 (qty 1 and 2) are selected. Moving down puts row 2's value 3 above them, so
        // [1,2,3,4] becomes [3,1,2,4].
        grid.selectRows(new int[] {0, 1}, 0);
        view.invokeOperation("moveentrydown");
        assertEquals(List.of(3, 1, 2, 4), column(view, "entryentity", "qty"));
        // Row 3 is the last row, so the move is refused and the order stays the same.
        grid.selectRows(new int[] {3}, 3);
        view.invokeOperation("moveentrydown");
        assertEquals("选中行包含末行，无法下移。", view.lastShown("showTipNotification"));
        assertEquals(List.of(3, 1, 2, 4), column(view, "entryentity", "qty"));
    }

    @Test
    void aPagedEntryMovesInsideItsBatchButNotOverItsEnd() {
        DynamicObject bill = bill("B1");
        for (int i = 0; i < 7; i++) {
            bill.getDynamicObjectCollection("pagedentry").addNew().set("line", i);
        }
        SaveServiceHelper.save(new DynamicObject[] {bill});
        BillView view = openBill(bill.getPkValue(), OperationStatus.EDIT);
        EntryGrid grid = view.getControl("pagedentry");
        grid.selectRows(new int[] {1}, 1);
        view.invokeOperation("movepageddown");
        assertEquals(List.of(0, 2, 1, 3, 4, 5, 6), column(view, "pagedentry", "line"));
        // Row 2 counts as the end of the current batch here, even though later rows exist, so the
        // move is refused.
        grid.selectRows(new int[] {2}, 2);
        view.invokeOperation("movepageddown");
        assertEquals("选中行包含当前批次末行，无法下移。", view.lastShown("showTipNotification"));
        assertEquals(List.of(0, 2, 1, 3, 4, 5, 6), column(view, "pagedentry", "line"));
    }

    @Test
    void aTreeNodeMovesBelowItsNextSiblingWithItsChildren() {
        BillView view = openBill(null, OperationStatus.ADDNEW);
        // b1 is b's child. Selecting b at row 1 moves b and b1 together below c.
        tree(view, "a", "b", "b1", "c");
        EntryGrid grid = view.getControl("treeentry");
        grid.selectRows(new int[] {1}, 1);
        view.invokeOperation("movetreedown");
        assertEquals(List.of("a", "c", "b", "b1"), column(view, "treeentry", "node"));
        // Row 2 is now b, which has no next sibling, so the last-row tip is shown.
        grid.selectRows(new int[] {2}, 2);
        view.invokeOperation("movetreedown");
        assertEquals("选中行包含末行，无法下移。", view.lastShown("showTipNotification"));
    }
}
