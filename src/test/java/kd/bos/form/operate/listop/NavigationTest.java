/*
 * Covers next when the bill page cannot simply move on: unsaved edits raise a save confirm, a bill
 * locked by another user opens for viewing, and a deleted row is skipped. Bills come from
 * OpHostTest's bill helper and pages open through NextTest.openFromList. The request context's
 * user id is switched so that the test acts as two users.
 */
package kd.bos.form.operate.listop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.operate.OpHostTest;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;

class NavigationTest extends OpHostTest {
    @Test
    void unsavedChangesAreConfirmedAndAYesNavigates() {
        Object pk1 = bill("B1").getPkValue();
        bill("B2");
        BillView view = NextTest.openFromList(openList(), pk1, "modify");
        // The edit to remark makes next ask first; element 1 of the confirm names that field and
        // element 3 is the Save type.
        view.getModel().setValue("remark", "typed");
        view.invokeOperation("next");
        Object[] confirm = view.recorded("showConfirm").get(0);
        assertEquals("remark", confirm[1]);
        assertEquals(ConfirmTypes.Save, confirm[3]);
        assertEquals("B1", view.getModel().getValue("billno"));
        // Cancel keeps B1, and Yes moves to B2 without a second confirm.
        view.answerConfirm(MessageBoxResult.Cancel);
        assertEquals("B1", view.getModel().getValue("billno"));
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals("B2", view.getModel().getValue("billno"));
        assertEquals(1, view.recorded("showConfirm").size());
    }

    @Test
    void aRecordLockedElsewhereOpensForViewingAndAGoneRecordIsSkipped() {
        Object pk1 = bill("B1").getPkValue();
        Object pk2 = bill("B2").getPkValue();
        bill("B3");
        // User 2 opens B2 for modify first, so its lock is held elsewhere when user 1 reaches it.
        RequestContext.get().setUserId("2");
        NextTest.openFromList(openList(), pk2, "modify");
        RequestContext.get().setUserId("1");
        ListView list = openList();
        BillView view = NextTest.openFromList(list, pk1, "modify");
        view.invokeOperation("next");
        assertEquals("B2", view.getModel().getValue("billno"));
        assertEquals("数据[" + pk2 + "]已被用户2锁定。", view.lastShown("showTipNotification"));
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());

        view = NextTest.openFromList(list, pk1, "view");
        // B1 is reopened for view before B2 is deleted, so next has to pass over the gone row to
        // B3.
        ORM.delete(BILL, pk2);
        view.invokeOperation("next");
        assertEquals("B3", view.getModel().getValue("billno"));
    }
}
