/*
 * Checks refresh on lists and bills. A list queries its rows again, which picks up bills saved
 * after it opened, and clears its selection. A saved bill in edit status loads again from the
 * store and drops typed changes. A bill switched to add-new gets new data without a key, while one
 * marked with the iscopy custom parameter is copied again from its source bill.
 */
package kd.bos.form.operate.formop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.operate.OpHostTest;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;

class RefreshTest extends OpHostTest {
    @Test
    void aListQueriesItsRowsAgainWithNoSelection() {
        Object pk = bill("B1").getPkValue();
        ListView list = openList(pk);
        // B2 is saved after the list opened, so it shows up only after refresh.
        bill("B2");
        list.invokeOperation("refresh");
        assertEquals(2, list.getListRows().size());
        // The key that openList selected is cleared by refresh.
        assertTrue(list.getSelectedRows().isEmpty());
        bill("B3");
        list.invokeOperation("refresh");
        assertEquals(3, list.getListRows().size());
    }

    @Test
    void aSavedBillIsLoadedAgainFromTheStore() {
        DynamicObject saved = bill("B1");
        BillView view = openBill(saved.getPkValue(), OperationStatus.EDIT);
        view.getModel().setValue("remark", "typed");
        // The same bill is changed in the store through ORM, outside the view.
        saved.set("remark", "saved elsewhere");
        ORM.save(saved);
        view.invokeOperation("refresh");
        assertEquals("saved elsewhere", view.getModel().getValue("remark"));
        // Refresh keeps the bill's key in the show parameter.
        assertEquals(saved.getPkValue(), ((BillShowParameter) view.getFormShowParameter()).getPkId());
    }

    @Test
    void aNewBillGetsNewDataButACopyIsCopiedAgain() {
        Object pk = bill("B1").getPkValue();
        BillView view = openBill(pk, OperationStatus.EDIT);
        ((BillShowParameter) view.getFormShowParameter()).setBillStatus(kd.bos.bill.BillOperationStatus.ADDNEW);
        // With the bill status set to ADDNEW, refresh creates new data instead of loading the key,
        // so the key and billno are cleared.
        view.invokeOperation("refresh");
        assertNull(((BillShowParameter) view.getFormShowParameter()).getPkId());
        assertEquals("", view.getModel().getValue("billno"));

        // With iscopy set and the key put back, refresh copies bill B1.
        view.getFormShowParameter().setCustomParam("iscopy", true);
        ((BillShowParameter) view.getFormShowParameter()).setPkId(pk);
        view.invokeOperation("refresh");
        assertEquals("B1", view.getModel().getValue("billno"));
        // The copy has B1's billno, but its primary key is 0, not B1's key.
        assertEquals(0L, view.getModel().getDataEntity().getPkValue());
    }
}
