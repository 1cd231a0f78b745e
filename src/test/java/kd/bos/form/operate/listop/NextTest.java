/*
 * Tests next on a bill opened from a list. It loads the following row, moves the data lock to it,
 * stops with a tip at the last row and reads the next list page when the current one is used up.
 * The static openFromList helper is also used by NavigationTest and PreviousTest.
 */
package kd.bos.form.operate.listop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.form.operate.OpHostTest;
import kd.bos.mutex.DataMutex;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;

class NextTest extends OpHostTest {
    /** The bill of a list row, opened from the list by its view (or other) operation. */
    static BillView openFromList(ListView list, Object pk, String op) {
        // Clearing first leaves pk as the only selected row, so the operation opens that bill
        // alone.
        list.getSelectedRows().clear();
        list.getSelectedRows().add(new kd.bos.entity.datamodel.ListSelectedRow(pk));
        list.invokeOperation(op);
        // The bill page is looked up by the page id of the last showForm the list recorded, so op
        // must show a BillShowParameter or the cast fails.
        return (BillView) list.getView(((BillShowParameter) list.lastShown("showForm")).getPageId());
    }

    @Test
    void theNextBillOfTheListIsLoadedAndLocked() {
        Object pk1 = bill("B1").getPkValue();
        Object pk2 = bill("B2").getPkValue();
        BillView view = openFromList(openList(), pk1, "view");
        view.invokeOperation("next");
        assertEquals("B2", view.getModel().getValue("billno"));
        assertEquals(pk2, ((BillShowParameter) view.getFormShowParameter()).getPkId());
        // B2 was opened for view, yet both MUTEX_OBJ_ID in the page cache and the lock info of B2
        // point at this page.
        assertEquals(String.valueOf(pk2), view.getPageCache().get("MUTEX_OBJ_ID"));
        assertEquals(view.getPageId(), DataMutex.create().getLockInfo(String.valueOf(pk2), "default", BILL).get("pageid"));
        view.invokeOperation("next");
        assertEquals("已经是最后一张单据。", view.lastShown("showTipNotification"));
        assertEquals("B2", view.getModel().getValue("billno"));
    }

    @Test
    void theLockOfTheBillLeftIsReleased() {
        Object pk1 = bill("B1").getPkValue();
        bill("B2");
        BillView view = openFromList(openList(), pk1, "modify");
        view.invokeOperation("next");
        // If leaving the edited bill raises a save confirm, answering Yes lets the move go
        // through.
        if (!view.recorded("showConfirm").isEmpty()) {
            view.answerConfirm(kd.bos.form.MessageBoxResult.Yes);
        }
        assertEquals("B2", view.getModel().getValue("billno"));
        // An empty lock info map means B1 is no longer locked.
        assertEquals(java.util.Map.of(), DataMutex.create().getLockInfo(String.valueOf(pk1), "default", BILL));
    }

    @Test
    void pastTheEndOfItsPageTheNextPageOfTheListIsRead() {
        bill("B1");
        Object pk2 = bill("B2").getPkValue();
        bill("B3");
        ListView list = openList();
        // With two rows a page, B3 sits on page two, so next from B2 must read the following page.
        list.getGridState().setPageRows(2);
        BillView view = openFromList(list, pk2, "view");
        view.invokeOperation("next");
        assertEquals("B3", view.getModel().getValue("billno"));
        // Run from B3, the last bill, with invokeAfterDelete set, next shows no tip at all.
        OperateOption afterDelete = OperateOption.create();
        afterDelete.setVariableValue("invokeAfterDelete", "true");
        view.invokeOperation("next", afterDelete);
        assertEquals(0, view.recorded("showTipNotification").size());
    }
}
