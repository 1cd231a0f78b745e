/*
 * Checks newentry and newpagedentry. A new row is appended at the end and focused, and seq numbers
 * rows from 1. For a paged entry the grid first turns to the last page. If the bill has unsaved
 * changes, the user is asked before the page turns, and the row is added only after Yes. pagedBill
 * saves a bill with a given number of paged rows and opens it in edit status.
 */
package kd.bos.form.operate.formop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.operate.OpHostTest;
import kd.bos.mvc.bill.BillView;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class NewEntryTest extends OpHostTest {
    @Test
    void aNewRowIsAddedAtTheEndAndSelected() {
        BillView view = openBill(bill("B1", 1, 2).getPkValue(), OperationStatus.EDIT);
        view.invokeOperation("newentry");
        assertEquals(3, view.getModel().getEntryRowCount("entryentity"));
        assertEquals(2, view.<EntryGrid>getControl("entryentity").getEntryState().getFocusRow());
        // seq counts from 1, so the row at index 2 has seq 3.
        assertEquals(3, view.getModel().getValue("seq", 2));
    }

    static BillView pagedBill(int rows) {
        DynamicObject bill = bill("B1");
        for (int i = 0; i < rows; i++) {
            // Each row's line holds its zero-based index.
            bill.getDynamicObjectCollection("pagedentry").addNew().set("line", i);
        }
        SaveServiceHelper.save(new DynamicObject[] {bill});
        return openBill(bill.getPkValue(), OperationStatus.EDIT);
    }

    @Test
    void aPagedEntryTurnsToItsLastPageFirst() {
        BillView view = pagedBill(7);
        view.invokeOperation("newpagedentry");
        assertEquals(8, view.getModel().getEntryRowCount("pagedentry"));
        // Seven rows plus the new one make eight; the page shown starts at row index 6 and the
        // focus lands on index 7, the new row.
        assertEquals(6, view.getModel().getEntryPageInfo("pagedentry").getStartRowIndex());
        assertEquals(3, view.<EntryGrid>getControl("pagedentry").getEntryState().getCurrentPageIndex());
        assertEquals(7, view.<EntryGrid>getControl("pagedentry").getEntryState().getFocusRow());
    }

    @Test
    void unsavedChangesAreConfirmedBeforeTurningThePage() {
        BillView view = pagedBill(7);
        view.getModel().setValue("remark", "changed");
        view.invokeOperation("newpagedentry");
        assertEquals(7, view.getModel().getEntryRowCount("pagedentry"));
        // The confirmation's second recorded argument is the changed field, remark.
        assertEquals("remark", view.recorded("showConfirm").get(0)[1]);
        view.answerConfirm(MessageBoxResult.No);
        // Answering No cancels both the page turn and the new row.
        assertEquals(7, view.getModel().getEntryRowCount("pagedentry"));
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(8, view.getModel().getEntryRowCount("pagedentry"));
        // Only one confirmation is shown, so after Yes the row is added without asking again.
        assertEquals(1, view.recorded("showConfirm").size());
    }
}
