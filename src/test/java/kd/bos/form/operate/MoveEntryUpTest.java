/*
 * Tests moving selected entry rows up by one in three kinds of entry. In a plain entry the rows
 * simply swap. In a tree entry a node carries its children but may not cross parents. In a paged
 * entry the first row of the loaded batch is refused. The plain case also checks that seq values
 * are renumbered, the current row follows the moved focus, and the sub-entry is refreshed.
 */
package kd.bos.form.operate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.bill.BillView;

class MoveEntryUpTest extends OpHostTest {
    @Test
    void selectedRowsMoveUpOneRow() {
        BillView view = openBill(bill("B1", 1, 2, 3, 4).getPkValue(), OperationStatus.EDIT);
        // Rows 2 and 3 (qty 3 and 4) are selected with focus on row 2. Qty 2 moves below them,
        // giving [1,3,4,2].
        view.<EntryGrid>getControl("entryentity").selectRows(new int[] {2, 3}, 2);
        view.invokeOperation("moveentryup");
        assertEquals(List.of(1, 3, 4, 2), column(view, "entryentity", "qty"));
        // After the move, seq still runs 1 to 4 by position.
        assertEquals(List.of(1, 2, 3, 4), column(view, "entryentity", "seq"));
        // The focused row moved from index 2 to index 1, and the current row index follows it.
        assertEquals(1, view.getModel().getEntryCurrentRowIndex("entryentity"));
        // The first control method invoked after the move targets subentryentity.
        assertEquals("subentryentity", view.recorded("invokeControlMethod").get(0)[0]);
    }

    @Test
    void theFirstRowAndAnEmptySelectionAreRefused() {
        BillView view = openBill(bill("B1", 1, 2).getPkValue(), OperationStatus.EDIT);
        // The first call has no selection and the second selects row 0. Both are refused, the tips
        // are recorded in that order, and qty is unchanged.
        view.invokeOperation("moveentryup");
        view.<EntryGrid>getControl("entryentity").selectRows(new int[] {0, 1}, 0);
        view.invokeOperation("moveentryup");
        assertEquals(List.of("请选择要执行的数据。", "选中行包含首行，无法上移。"),
                view.recorded("showTipNotification").stream().map(a -> a[0]).collect(Collectors.toList()));
        assertEquals(List.of(1, 2), column(view, "entryentity", "qty"));
    }

    @Test
    void aTreeNodeMovesAboveItsSiblingWithItsChildrenButNotAcrossParents() {
        BillView view = openBill(null, OperationStatus.ADDNEW);
        tree(view, "a", "b", "b1", "c");
        EntryGrid grid = view.getControl("treeentry");
        // Row 3 is c, a sibling of b. c moves above b together with b's child b1.
        grid.selectRows(new int[] {3}, 3);
        view.invokeOperation("movetreeup");
        assertEquals(List.of("a", "c", "b", "b1"), column(view, "treeentry", "node"));
        // Row 1 (c) and row 3 (b1) have different parents, so the move is refused.
        grid.selectRows(new int[] {1, 3}, 1);
        view.invokeOperation("movetreeup");
        assertEquals("不支持跨节点上移。", view.lastShown("showTipNotification"));
        // Row 3 is now b1, the first child under b, so it is refused as a first row.
        grid.selectRows(new int[] {3}, 3);
        view.invokeOperation("movetreeup");
        assertEquals("选中行包含首行，无法上移。", view.lastShown("showTipNotification"));
    }

    @Test
    void aPagedEntryRefusesTheFirstRowOfItsBatch() {
        DynamicObject bill = bill("B1");
        for (int i = 0; i < 6; i++) {
            bill.getDynamicObjectCollection("pagedentry").addNew().set("line", i);
        }
        kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[] {bill});
        BillView view = openBill(bill.getPkValue(), OperationStatus.EDIT);
        view.getModel().getEntryPageInfo("pagedentry");
        // After this fetch, row 3 is the first row of the current batch, as the refusal below
        // shows.
        view.getModel().getEntryEntity("pagedentry").fetchEntryRows(3, 3);
        view.<EntryGrid>getControl("pagedentry").selectRows(new int[] {3}, 3);
        view.invokeOperation("movepagedup");
        assertEquals("选中行包含当前批次首行，无法上移。", view.lastShown("showTipNotification"));
        view.<EntryGrid>getControl("pagedentry").selectRows(new int[] {4}, 4);
        // Row 4 swaps with row 3, giving [0,1,2,4,3,5].
        view.invokeOperation("movepagedup");
        assertEquals(List.of(0, 1, 2, 4, 3, 5), column(view, "pagedentry", "line"));
    }
}
