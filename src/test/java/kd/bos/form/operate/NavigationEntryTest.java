/*
 * Tests the focus helper of NavigationEntry through FocusRow. FocusRow reads a row index from the
 * operation option "row" and focuses that row. focus passes the option in, and the keys focuspaged
 * and focustree point at a paged entry and a tree entry. A paged row on another page turns the
 * grid to that page and refreshes it. A tree row has its ancestors expanded.
 */
package kd.bos.form.operate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.mvc.bill.BillView;

class NavigationEntryTest extends OpHostTest {
    /** Focuses the row given by the option "row". */
    public static class FocusRow extends NavigationEntry {
        @Override
        protected OperationResult invokeOperation() {
            // The option is parsed with Integer.parseInt, so a value that is not a number throws
            // NumberFormatException.
            setEntryGridFocusRow(Integer.parseInt(getOption().getVariableValue("row")));
            return null;
        }
    }

    static BillView view() {
        BillShowParameter p = new BillShowParameter();
        p.setFormId("tst_optest");
        return (BillView) open(p);
    }

    static void focus(BillView view, String op, int row) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("row", String.valueOf(row));
        view.invokeOperation(op, option);
    }

    @Test
    void aRowOnAnotherPageTurnsToThatPage() {
        BillView view = view();
        view.getModel().batchCreateNewEntryRow("pagedentry", 7);
        // With seven rows, row 5 lies on page index 2, so the page turns and the entry is
        // refreshed once.
        focus(view, "focuspaged", 5);
        EntryGrid grid = view.getControl("pagedentry");
        assertEquals(2, grid.getEntryState().getCurrentPageIndex());
        assertEquals("pagedentry", view.lastShown("updateView"));
        assertArrayEquals(new int[] {5}, grid.getEntryState().getSelectedRows());
        // Row 4 is on the page already shown, so no second updateView is recorded.
        focus(view, "focuspaged", 4);
        assertEquals(1, view.recorded("updateView").size());
    }

    @Test
    void theAncestorsOfATreeRowAreExpanded() {
        BillView view = view();
        tree(view, "a", "b", "b1");
        // The row inserted after b1 becomes row 3. Its ancestors, b1 at row 2 and b at row 1, are
        // expanded, nearest first.
        view.getModel().insertEntryRow("treeentry", 2);
        focus(view, "focustree", 3);
        assertEquals(List.of(2, 1), view.<TreeEntryGrid>getControl("treeentry").getExpandedRows());
        assertEquals(3, view.<TreeEntryGrid>getControl("treeentry").getEntryState().getFocusRow());
    }
}
