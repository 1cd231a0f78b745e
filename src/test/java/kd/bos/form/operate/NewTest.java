/*
 * Tests the "new" operation. From a list, it opens a new bill in a main new tab. The bill gets the
 * selected row's main org, the filter values, and a close callback that refreshes the list and
 * keeps its selection. From a bill view, unsaved changes are confirmed first, then the view
 * becomes a new bill in place that keeps only some field values. A bill that is already new is
 * replaced without asking. With bill-type layouts on, a bill of a non-default type opens the
 * default type's layout in the current form.
 */
package kd.bos.form.operate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;

class NewTest extends OpHostTest {
    @Test
    void aListOpensANewBillWithTheOrgOfItsSelectedRow() {
        ListView list = openList();
        ListSelectedRow row = new ListSelectedRow(1L);
        // The row's main org 55 arrives in SELECT_ORG_ID as the string "55".
        row.setMainOrgId(55L);
        list.getSelectedRows().add(row);
        OperateOption option = OperateOption.create();
        // This option value is passed to the new bill unchanged, as a custom parameter.
        option.setVariableValue("filterSelectedValues", "[1]");
        list.invokeOperation("new", option);
        BillShowParameter shown = (BillShowParameter) list.lastShown("showForm");
        assertEquals(BILL, shown.getFormId());
        assertEquals(OperationStatus.ADDNEW, shown.getStatus());
        assertEquals("55", shown.getCustomParam("SELECT_ORG_ID"));
        assertEquals("[1]", shown.getCustomParam("filterSelectedValues"));
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        assertEquals("tabap", shown.getOpenStyle().getTargetKey());
        // The close callback carries the listoperation action id, so the list handles the new page
        // being closed.
        assertEquals("listoperation", shown.getCloseCallBack().getActionId());
    }

    @Test
    void closingTheNewBillRefreshesTheListKeepingItsSelection() {
        Object pk = bill("B1").getPkValue();
        ListView list = openList(pk);
        list.invokeOperation("new");
        BillShowParameter shown = (BillShowParameter) list.lastShown("showForm");
        bill("B2");
        // B2 is saved while the new page is open. Closing that page refreshes the list to two rows
        // and keeps B1 selected.
        list.getView(shown.getPageId()).close();
        assertEquals(2, list.getListRows().size());
        assertEquals(pk, list.getSelectedRows().get(0).getPrimaryKeyValue());
    }

    @Test
    void aChangedSavedBillIsConfirmedThenBecomesANewBillCarryingItsSeriesFields() {
        BillView view = openBill(bill("B1").getPkValue(), OperationStatus.EDIT);
        // Per the asserts below, the name value is kept after the switch and the remark value is
        // cleared.
        view.getModel().setValue("name", "carried");
        view.getModel().setValue("remark", "not carried");
        view.invokeOperation("new");
        // A confirm is shown, and billno stays B1 until it is answered.
        assertEquals("数据已经改变，是否继续？", view.lastShown("showConfirm"));
        assertEquals("B1", view.getModel().getValue("billno"));
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(OperationStatus.ADDNEW, view.getFormShowParameter().getStatus());
        assertEquals(BillOperationStatus.ADDNEW, ((BillShowParameter) view.getFormShowParameter()).getBillStatus());
        // After Yes, the pk is cleared and billno is empty.
        assertNull(((BillShowParameter) view.getFormShowParameter()).getPkId());
        assertEquals("", view.getModel().getValue("billno"));
        assertEquals("carried", view.getModel().getValue("name"));
        assertEquals("", view.getModel().getValue("remark"));
        // The first addAction is cleanFieldTips, sent with this view's page id.
        assertEquals("cleanFieldTips", view.recorded("addAction").get(0)[0]);
        assertTrue(view.getFormShowParameter().getPageId().equals(((java.util.Map<?, ?>) view.recorded("addAction").get(0)[1]).get("pageId")));
    }

    @Test
    void aNewBillIsReplacedWithoutAsking() {
        BillView view = openBill(null, OperationStatus.ADDNEW);
        // Changes typed into a bill that is already new are dropped without a confirm.
        view.getModel().setValue("remark", "typed");
        view.invokeOperation("new");
        assertTrue(view.recorded("showConfirm").isEmpty());
        assertEquals("", view.getModel().getValue("remark"));
    }

    @Test
    void withLayoutsByBillTypeABillOfAnotherTypeOpensTheDefaultTypesLayout() {
        seed("bos_formmeta", "id", BILL, "number", BILL);
        // Default type t1 names the layout tst_optest, and type t2 names no layout.
        seed("bos_billtype", "number", "t1", "isdefault", true, "billformid_id", BILL, "layoutsolution", "tst_optest");
        Object other = seed("bos_billtype", "number", "t2", "billformid_id", BILL).getPkValue();
        // The parameter is reset in finally, so other tests never see it set.
        kd.bos.mservice.sysparam.SystemParamService.setPublicParameter("billtypelayout", true);
        try {
            BillShowParameter p = new BillShowParameter();
            p.setFormId(BILL);
            p.setBillTypeId(String.valueOf(other));
            BillView view = (BillView) open(p);
            view.getModel().setValue("name", "carried");
            view.invokeOperation("new");
            // A form is shown instead of the switch happening in place. It uses t1's layout in the
            // current form, and dataEntity holds only the name value.
            BillShowParameter shown = (BillShowParameter) view.lastShown("showForm");
            assertEquals("tst_optest", shown.getFormId());
            assertEquals(ShowType.InCurrentForm, shown.getOpenStyle().getShowType());
            assertEquals(java.util.Map.of("name", "carried"), shown.getCustomParam("dataEntity"));
            assertEquals(BILL, shown.getCustomParam("entityId"));
        } finally {
            kd.bos.mservice.sysparam.SystemParamService.setPublicParameter("billtypelayout", null);
        }
    }
}
