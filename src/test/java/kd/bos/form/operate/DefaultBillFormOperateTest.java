/*
 * Tests the checks that list operations pass through before they act on a bill. These cover which
 * selected row is used, the refusal when several rows are selected with no focus, the check that
 * the bill still exists, and the data lock check. "view" and "modify" serve as the operations
 * under test. Results are read from the OperationResult and from the calls the list recorded.
 */
package kd.bos.form.operate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;

class DefaultBillFormOperateTest extends OpHostTest {
    @Test
    void inCardViewTheFirstSelectedRowIsTheOneActedOn() {
        Object pk1 = bill("B1").getPkValue();
        ListView list = openList(pk1, bill("B2").getPkValue());
        // With selectview set to cardview in the page cache, the first of the two selected rows
        // becomes the target, so "view" opens B1.
        list.getPageCache().put("selectview", "cardview");
        list.invokeOperation("view");
        assertEquals(pk1, ((BillShowParameter) list.lastShown("showForm")).getPkId());
    }

    @Test
    void withSeveralRowsAndNoFocusTheOperationStopsAfterATip() {
        ListView list = openList(bill("B1").getPkValue(), bill("B2").getPkValue());
        OperationResult result = list.invokeOperation("view");
        assertEquals("请选中一条记录。", list.lastShown("showTipNotification"));
        // This holds unless the operation both succeeded and showed a form. The next line
        // separately checks that no form was shown.
        assertFalse(result.isSuccess() && !list.recorded("showForm").isEmpty());
        assertTrue(list.recorded("showForm").isEmpty());
    }

    @Test
    void aBillNoLongerStoredFailsTheCheckAndIsReported() {
        Object pk = bill("B1").getPkValue();
        ListView list = openList(pk);
        ORM.delete(BILL, pk);
        OperationResult result = list.invokeOperation("view");
        assertFalse(result.isSuccess());
        // The failing validator key and the message come from the validate result. The whole
        // result is also passed to showOperationResult.
        assertEquals("billExists", result.getValidateResult().getValidateErrors().get(0).getValidatorKey());
        assertEquals("数据已不存在，请刷新页面。", result.getAllErrorOrValidateInfo().get(0).getMessage());
        assertEquals(result, list.lastShown("showOperationResult"));
        assertTrue(list.recorded("showForm").isEmpty());
    }

    @Test
    void aBillLockedElsewhereFailsWithTheHoldersName() {
        Object pk = bill("B1").getPkValue();
        // User 2 runs "modify" first and so holds the lock. After switching back to user 1, the
        // second "modify" runs into that lock.
        kd.bos.context.RequestContext.get().setUserId("2");
        openList(pk).invokeOperation("modify");
        kd.bos.context.RequestContext.get().setUserId("1");
        OperationResult result = openList(pk).invokeOperation("modify");
        assertEquals("dataMutex", result.getValidateResult().getValidateErrors().get(0).getValidatorKey());
        // Error code 003 and a message naming user 2 identify who holds the lock.
        assertEquals("003", ((kd.bos.entity.validate.ValidationErrorInfo) result.getAllErrorOrValidateInfo().get(0)).getErrorCode());
        assertEquals("数据[" + pk + "]已被用户2锁定。", result.getAllErrorOrValidateInfo().get(0).getMessage());
    }
}
