/*
 * Runs the delete operation on bos_billtype through OperationServiceHelper and checks the
 * checkrefentityids variable it writes into the caller's OperateOption. Deleting two bill types of
 * different bill forms joins their bill form ids with commas, as demo_bill,other_bill; a bill type
 * with no bill form leaves the variable absent.
 */
package kd.bos.form.plugin.billtype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.dataentity.OperateOption;
import kd.bos.servicehelper.operation.OperationServiceHelper;

class BillTypeOperationPluginTest extends HostTest {
    @Test
    void deleteRecordsTheBillFormsOfTheBillTypesForTheReferenceCheck() {
        seed("bos_formmeta", "id", "demo_bill", "number", "demo_bill");
        seed("bos_formmeta", "id", "other_bill", "number", "other_bill");
        Object first = seed("bos_billtype", "number", "demo_bill_BT", "billformid_id", "demo_bill").getPkValue();
        Object second = seed("bos_billtype", "number", "other_bill_BT", "billformid_id", "other_bill").getPkValue();
        // The same option object is passed in and read back, so the test sees what the operation
        // stored in it.
        OperateOption option = OperateOption.create();

        assertTrue(OperationServiceHelper.executeOperate("delete", "bos_billtype", new Object[] {first, second}, option).isSuccess());

        assertEquals("demo_bill,other_bill", option.getVariableValue("checkrefentityids"));
    }

    @Test
    void billTypesWithoutBillFormLeaveTheOptionUnset() {
        Object pk = seed("bos_billtype", "number", "loose_BT").getPkValue();
        OperateOption option = OperateOption.create();

        // The delete result is not checked here, only that the variable was never set.
        OperationServiceHelper.executeOperate("delete", "bos_billtype", new Object[] {pk}, option);

        assertFalse(option.containsVariable("checkrefentityids"));
    }
}
