/*
 * Checks the businesslog operation, which looks up audit log records for the shown bill. When it
 * finds one it opens bos_aduit_operation_view, passing the bill's form, its key and the log source
 * as custom parameters; otherwise it shows a tip. savedBill fixes the bill's create and modify
 * times so that the seeded logs fall inside or outside the time window that is searched. When the
 * new store bos_aduit_log_new has no match, the view bos_aduit_log_view is read instead and
 * aduitLog is left unset.
 */
package kd.bos.form.operate.formop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.OpHostTest;
import kd.bos.mvc.bill.BillView;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class BusinessLogTest extends OpHostTest {
    /**
     * Saves the bill a second time so the chosen times are stored; the times are milliseconds
     * since the epoch.
     */
    static DynamicObject savedBill(long created, long modified) {
        DynamicObject bill = bill("B1");
        bill.set("createtime", new Date(created));
        bill.set("modifytime", new Date(modified));
        SaveServiceHelper.save(new DynamicObject[] {bill});
        return bill;
    }

    @Test
    void theLogOfTheBillInItsTimeWindowOpensTheOperationLogForm() {
        DynamicObject bill = savedBill(100_000L, 200_000L);
        // This log's modifybillid is the key with a trailing plus sign, and its date is 5 seconds
        // after the modify time; it is still found.
        seed("bos_aduit_log_new", "bizobjnumber", BILL, "modifybillid", bill.getPkValue() + "+", "opdate", new Date(205_000L));
        BillView view = openBill(bill.getPkValue(), OperationStatus.VIEW);
        view.invokeOperation("businesslog");
        FormShowParameter shown = (FormShowParameter) view.lastShown("showForm");
        assertEquals("bos_aduit_operation_view", shown.getFormId());
        assertEquals(BILL, shown.getCustomParam("bizobj"));
        assertEquals(bill.getPkValue().toString(), shown.getCustomParam("modifybillid"));
        assertEquals("esAduitLog", shown.getCustomParam("aduitLog"));
    }

    @Test
    void aLogOutsideTheWindowOrOfAnotherBillIsNotFound() {
        DynamicObject bill = savedBill(100_000L, 200_000L);
        // This log has the exact key but is dated 11 seconds after the modify time; the next one's
        // modifybillid is the key with a leading 1, dated inside the window. Neither is found.
        seed("bos_aduit_log_new", "bizobjnumber", BILL, "modifybillid", bill.getPkValue().toString(), "opdate", new Date(211_000L));
        seed("bos_aduit_log_new", "bizobjnumber", BILL, "modifybillid", "1" + bill.getPkValue(), "opdate", new Date(150_000L));
        BillView view = openBill(bill.getPkValue(), OperationStatus.VIEW);
        view.invokeOperation("businesslog");
        assertEquals("未能查询到日志记录。", view.lastShown("showTipNotification"));
        assertTrue(view.recorded("showForm").isEmpty());
    }

    @Test
    void theOldLogStoreIsReadWhenTheNewOneHasNothing() {
        DynamicObject bill = savedBill(100_000L, 200_000L);
        // The form is seeded as an entity object record, with id and number both tst_opbill, next
        // to a record in the old log view.
        seed("bos_entityobject", "id", BILL, "number", BILL);
        seed("bos_aduit_log_view", "bizobj", BILL, "modifybillid", bill.getPkValue() + "-");
        BillView view = openBill(bill.getPkValue(), OperationStatus.VIEW);
        view.invokeOperation("businesslog");
        FormShowParameter shown = (FormShowParameter) view.lastShown("showForm");
        // A null aduitLog marks the old store as the source, where a match in the new store sets
        // esAduitLog.
        assertNull(shown.getCustomParam("aduitLog"));
    }
}
