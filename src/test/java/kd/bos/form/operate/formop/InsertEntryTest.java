/*
 * Checks insertentry on the tree entry. A child row is added directly below the focused node, the
 * parent row is expanded and the focus moves to the new row. Without a focused row a tip is shown
 * and no row is added.
 */
package kd.bos.form.operate.formop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.operate.OpHostTest;
import kd.bos.mvc.bill.BillView;

class InsertEntryTest extends OpHostTest {
    @Test
    void aChildRowIsInsertedUnderTheFocusedNodeWhichExpands() {
        BillView view = openBill(null, OperationStatus.ADDNEW);
        view.getModel().createNewEntryRow("treeentry");
        view.getModel().createNewEntryRow("treeentry");
        TreeEntryGrid grid = view.getControl("treeentry");
        // There are two top-level rows; focusing row 0 makes it the parent of the new row.
        grid.selectRows(0);
        view.invokeOperation("insertentry");
        assertEquals(3, view.getModel().getEntryRowCount("treeentry"));
        // The new row sits at index 1, and its pid holds the primary key of row 0.
        assertEquals(view.getModel().getEntryRowEntity("treeentry", 0).getPkValue(), view.getModel().getValue("pid", 1));
        assertEquals(List.of(0), grid.getExpandedRows());
        assertEquals(1, grid.getEntryState().getFocusRow());
    }

    @Test
    void withoutAFocusedRowNothingIsInserted() {
        BillView view = openBill(null, OperationStatus.ADDNEW);
        view.invokeOperation("insertentry");
        assertEquals("请选择要执行的数据。", view.lastShown("showTipNotification"));
        assertEquals(0, view.getModel().getEntryRowCount("treeentry"));
    }
}
