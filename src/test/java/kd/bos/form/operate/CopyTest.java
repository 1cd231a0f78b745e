/*
 * Tests the "copy" operation from a list and from a bill view. From a list, exactly one existing
 * selected bill opens as a new bill page. That page carries copy flags and the source's values,
 * with a zero primary key. No selection, several selected rows or a deleted row each end in a
 * notification instead. From a bill view, a saved bill turns into an unsaved copy in place, but a
 * bill already in new status is refused. CopyWithAttachments checks that attachment fields are
 * built again from their stored ids after the copy.
 */
package kd.bos.form.operate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;

class CopyTest extends OpHostTest {
    @Test
    void aListOpensACopyOfItsOneSelectedBill() {
        // The trailing 5 comes back below as the qty of the copy's first entry row.
        Object pk = bill("B1", 5).getPkValue();
        ListView list = openList(pk);
        list.invokeOperation("copy");
        BillShowParameter shown = (BillShowParameter) list.lastShown("showForm");
        assertEquals(OperationStatus.ADDNEW, shown.getStatus());
        assertEquals(pk, shown.getPkId());
        // The shown parameter marks the page as a copy, with related entities not copied and empty
        // rows kept.
        assertEquals(true, shown.getCustomParam("iscopy"));
        assertEquals(false, shown.getCustomParam("isCopyRelateEntity"));
        assertEquals(true, shown.getCustomParam("CopyEmptyRow"));
        BillView copy = (BillView) list.getView(shown.getPageId());
        assertEquals("B1", copy.getModel().getValue("billno"));
        assertEquals(5, copy.getModel().getValue("qty", 0));
        // A pk of 0L shows the copy is a new, unsaved entity, even though its field values came
        // from B1.
        assertEquals(0L, copy.getModel().getDataEntity().getPkValue());
        // B2 is saved while the copy is open. Closing the copy refreshes the list, which then
        // shows both bills.
        bill("B2");
        copy.close();
        assertEquals(2, list.getListRows().size());
    }

    @Test
    void aListCopiesNoneOrSeveralOrAGoneBillNot() {
        Object pk1 = bill("B1").getPkValue();
        Object pk2 = bill("B2").getPkValue();
        ListView list = openList();
        // With nothing selected, the operation fails before any form is shown.
        assertFalse(list.invokeOperation("copy").isSuccess());
        assertEquals("请选择要执行的数据。", list.lastShown("showTipNotification"));
        list = openList(pk1, pk2);
        list.invokeOperation("copy");
        assertEquals("不支持批量复制，请重新选择数据。", list.lastShown("showTipNotification"));
        list = openList(pk1);
        // The row is deleted after it was selected. The copy then reports an error notification,
        // returns a failed result and records no showForm.
        ORM.delete(BILL, pk1);
        OperationResult result = list.invokeOperation("copy");
        assertEquals("数据已经不存在，可能被其他人删除了。", list.lastShown("showErrorNotification"));
        assertEquals(false, result.isSuccess());
        assertTrue(list.recorded("showForm").isEmpty());
    }

    @Test
    void aSavedBillBecomesACopyOfItselfButANewOneIsRefused() {
        Object pk = bill("B1", 5).getPkValue();
        BillView view = openBill(pk, OperationStatus.VIEW);
        view.invokeOperation("copy");
        // No new page opens here. The view's own show parameter is switched, and both its status
        // and its bill status become ADDNEW.
        BillShowParameter p = (BillShowParameter) view.getFormShowParameter();
        assertEquals(OperationStatus.ADDNEW, p.getStatus());
        assertEquals(BillOperationStatus.ADDNEW, p.getBillStatus());
        assertEquals(true, p.getCustomParam("iscopy"));
        assertEquals("B1", view.getModel().getValue("billno"));
        assertEquals(0L, view.getModel().getDataEntity().getPkValue());
        // The second copy runs on the bill that is now new, so it is refused with an error
        // notification.
        view.invokeOperation("copy");
        assertEquals("不允许在新增状态下执行复制操作。", view.lastShown("showErrorNotification"));
    }

    /** A copy that also rebuilds its attachment fields, as a subclass may. */
    public static class CopyWithAttachments extends Copy {
        @Override
        public OperationResult invokeOperation() {
            // updateAttachment runs after the base copy, so it works on the copied data entity.
            OperationResult result = super.invokeOperation();
            updateAttachment();
            return result;
        }
    }

    @Test
    void theAttachmentsOfACopyAreBuiltAgainFromTheirIds() {
        Object org1 = seed("bos_org", "number", "o1").getPkValue();
        Object org2 = seed("bos_org", "number", "o2").getPkValue();
        BillShowParameter p = new BillShowParameter();
        p.setFormId("tst_optest");
        BillView view = (BillView) open(p);
        view.getModel().setValue("billno", "B1");
        // The middle id 0L sits between two real org ids. The assert below shows the copy keeps
        // only the two real ids, in their order.
        view.getModel().setValue("attachments", new Object[] {org1, 0L, org2});
        // The bill is saved straight through the ORM so that it can be reopened by pk in EDIT
        // status.
        ORM.save(view.getModel().getDataEntity());
        p = new BillShowParameter();
        p.setFormId("tst_optest");
        p.setPkId(view.getModel().getDataEntity().getPkValue());
        p.setBillStatus(BillOperationStatus.EDIT);
        view = (BillView) open(p);
        view.invokeOperation("copy");
        DynamicObjectCollection rows = (DynamicObjectCollection) view.getModel().getValue("attachments");
        assertEquals(List.of(org1, org2), List.of(rows.get(0).get("fbasedataid_id"), rows.get(1).get("fbasedataid_id")));
        // The rebuilt field is sent to the client through an updateView on "attachments".
        assertEquals("attachments", view.lastShown("updateView"));
    }
}
