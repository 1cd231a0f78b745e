/*
 * Tests the "modify" operation from a list. It opens the selected bill in EDIT and passes the
 * bill's data lock over to the opened page. lock reads the current lock info for a bill pk under
 * "default" for BILL, and an empty map means no lock is held. The cases cover handing over and
 * releasing the lock, a lock held by another user, the same user's lock held from another page,
 * the new-browser-page parameter, and a deleted bill.
 */
package kd.bos.form.operate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.mservice.sysparam.SystemParamService;
import kd.bos.mutex.DataMutex;
import kd.bos.mvc.list.ListView;

class ModifyTest extends OpHostTest {
    static Map<String, String> lock(Object pk) {
        // While a lock is held, the map has "userid" and "pageid" entries.
        return DataMutex.create().getLockInfo(String.valueOf(pk), "default", BILL);
    }

    @Test
    void aListOpensTheBillForEditHandingItsLockOver() {
        Object pk = bill("B1").getPkValue();
        ListView list = openList(pk);
        list.invokeOperation("modify");
        BillShowParameter shown = (BillShowParameter) list.lastShown("showForm");
        assertEquals(OperationStatus.EDIT, shown.getStatus());
        // The three MUTEX_ custom params tell the opened page which entity, object id and
        // operation the lock belongs to.
        assertEquals(BILL, shown.getCustomParam("MUTEX_ENTITY_KEY"));
        assertEquals(String.valueOf(pk), shown.getCustomParam("MUTEX_OBJ_ID"));
        assertEquals("modify", shown.getCustomParam("MUTEX_OPER_KEY"));
        assertEquals("1", lock(pk).get("userid"));
        // The lock is registered to the opened page, not the list, so closing that page releases
        // it.
        assertEquals(shown.getPageId(), lock(pk).get("pageid"));
        list.getView(shown.getPageId()).close();
        assertTrue(lock(pk).isEmpty());
    }

    @Test
    void aBillLockedByAnotherUserIsOfferedForViewing() {
        Object pk = bill("B1").getPkValue();
        RequestContext.get().setUserId("2");
        openList(pk).invokeOperation("modify");
        RequestContext.get().setUserId("1");
        ListView list = openList(pk);
        list.invokeOperation("modify");
        // In the recorded confirm arguments, index 0 is the message, index 5 maps result codes to
        // button captions, and index 6 is a JSON custom value.
        Object[] confirm = list.recorded("showConfirm").get(0);
        assertEquals("数据[" + pk + "]已被用户2锁定。", confirm[0]);
        assertEquals(Map.of(7, "取消", 6, "查看单据"), confirm[5]);
        assertEquals(Map.of("operateKey", "modify", "entityId", BILL, "pkvalue", String.valueOf(pk)), JSON.parseObject((String) confirm[6]));
        // Answering Yes opens the bill in VIEW only, and the lock stays with user 2.
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals(OperationStatus.VIEW, ((BillShowParameter) list.lastShown("showForm")).getStatus());
        assertEquals("2", lock(pk).get("userid"));
    }

    @Test
    void theUsersOwnLockInAnotherPageIsTakenOverAfterAYes() {
        Object pk = bill("B1").getPkValue();
        // The same user 1 already holds the lock, through another list's page.
        ListView other = openList(pk);
        other.invokeOperation("modify");
        ListView list = openList(pk);
        list.invokeOperation("modify");
        Object[] confirm = list.recorded("showConfirm").get(0);
        assertEquals("检测到页面被该账号在其它会话中锁定，是否将其登出？", confirm[0]);
        assertEquals("reentrantConfirm", ((kd.bos.form.ConfirmCallBackListener) confirm[4]).getCallBackId());
        assertEquals(Map.of(7, "稍后再试", 6, "强制踢出"), confirm[5]);
        // After Yes, the bill opens in EDIT and the lock moves to the new page.
        list.answerConfirm(MessageBoxResult.Yes);
        BillShowParameter shown = (BillShowParameter) list.lastShown("showForm");
        assertEquals(OperationStatus.EDIT, shown.getStatus());
        assertEquals(shown.getPageId(), lock(pk).get("pageid"));
    }

    @Test
    void aBillOpenedInANewBrowserPageLeavesNoLock() {
        Object pk = bill("B1").getPkValue();
        // The public parameter is reset in finally, so other tests never see it set.
        SystemParamService.setPublicParameter("newtabwithbrowser", true);
        try {
            ListView list = openList(pk);
            list.invokeOperation("modify");
            BillShowParameter shown = (BillShowParameter) list.lastShown("showForm");
            assertEquals(ShowType.NewBrowserPage, shown.getOpenStyle().getShowType());
            // When the bill opens in a new browser page, no lock is left behind.
            assertTrue(lock(pk).isEmpty());
        } finally {
            SystemParamService.setPublicParameter("newtabwithbrowser", null);
        }
    }

    @Test
    void aListFallsBackToViewingWhenTheBillIsGone() {
        Object pk = bill("B1").getPkValue();
        ListView list = openList(pk);
        kd.bos.orm.ORM.delete(BILL, pk);
        list.invokeOperation("modify");
        // Index 1 is the call made after "modify" itself. It is "view", and no lock confirmation
        // is shown.
        assertEquals("view", list.recorded("invokeOperation").get(1)[0]);
        assertTrue(list.recorded("showConfirm").isEmpty());
    }
}
