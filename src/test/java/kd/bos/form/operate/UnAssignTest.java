/*
 * Checks that unassign on a bill in edit status returns null, opens no form, shows no operation
 * result and leaves the model's data-changed flag unset.
 */
package kd.bos.form.operate;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.mvc.bill.BillView;

class UnAssignTest extends OpHostTest {
    @Test
    void itDoesNothing() {
        BillView view = openBill(bill("B1").getPkValue(), OperationStatus.EDIT);
        assertNull(view.invokeOperation("unassign"));
        assertTrue(view.recorded("showForm").isEmpty() && view.recorded("showOperationResult").isEmpty());
        assertTrue(!view.getModel().getDataChanged());
    }
}
