/*
 * Checks deleteentry. Selected rows are removed and a success notification is shown. With no
 * selection a tip is shown and no row is removed. A warning from validation is shown as a
 * confirmation first, and the rows are removed only after the user answers Yes.
 */
package kd.bos.form.operate.formop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.operate.OpHostTest;
import kd.bos.mvc.bill.BillView;

class DeleteEntryTest extends OpHostTest {
    @Test
    void theSelectedRowsAreDeletedAndTheSuccessShown() {
        BillView view = openBill(bill("B1", 1, 2, 3).getPkValue(), OperationStatus.EDIT);
        // Rows 0 and 2 are removed, which leaves only qty 2.
        view.<EntryGrid>getControl("entryentity").selectRows(new int[] {0, 2}, 0);
        view.invokeOperation("deleteentry");
        assertEquals(List.of(2), column(view, "entryentity", "qty"));
        assertEquals("删除分录成功。", view.lastShown("showSuccessNotification"));
    }

    @Test
    void withNoSelectedRowNothingIsDeleted() {
        BillView view = openBill(bill("B1", 1, 2).getPkValue(), OperationStatus.EDIT);
        view.invokeOperation("deleteentry");
        assertEquals(List.of(1, 2), column(view, "entryentity", "qty"));
        assertEquals("请选择要执行的数据。", view.lastShown("showTipNotification"));
        assertTrue(view.recorded("showSuccessNotification").isEmpty());
    }

    @Test
    void aWarningOfTheValidationIsConfirmedBeforeTheRowsGo() {
        // The middle row has qty 200, which triggers the bill's over-100 warning when it is
        // deleted.
        BillView view = openBill(bill("B1", 1, 200, 3).getPkValue(), OperationStatus.EDIT);
        view.<EntryGrid>getControl("entryentity").selectRows(new int[] {1}, 1);
        view.invokeOperation("deleteentry");
        assertEquals("数量大于100。", view.lastShown("showConfirm"));
        // While the confirmation is open, the row is still there and no success is shown.
        assertEquals(3, view.getModel().getEntryRowCount("entryentity"));
        assertTrue(view.recorded("showSuccessNotification").isEmpty());
        // Yes completes the delete, so 1, 200, 3 becomes 1, 3.
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(List.of(1, 3), column(view, "entryentity", "qty"));
        assertEquals("删除分录成功。", view.lastShown("showSuccessNotification"));
    }
}
