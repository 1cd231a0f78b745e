/*
 * Checks the view operation from a list and from an open bill. From a list it opens the focused
 * bill in its own page, in view status, with the stored values loaded. When billtypelayout is on,
 * the form comes from the layout named by the bill's type. On an open bill in edit status, view
 * asks for confirmation if the data changed; a bill that was never saved stays in add-new status.
 */
package kd.bos.form.operate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.MessageBoxResult;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;

class ViewTest extends OpHostTest {
    @Test
    void aListShowsTheFocusedBillInItsOwnPage() {
        Object pk = bill("B1").getPkValue();
        ListView list = openList(pk);
        list.invokeOperation("view");
        BillShowParameter shown = (BillShowParameter) list.lastShown("showForm");
        // The page id joins the list's page id, the form id and the key with underscores; list
        // page P, form tst_opbill and key 42 give P_tst_opbill_42.
        assertEquals(list.getPageId() + "_" + BILL + "_" + pk, shown.getPageId());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        assertEquals(BillOperationStatus.VIEW, shown.getBillStatus());
        BillView bill = (BillView) list.getView(shown.getPageId());
        assertEquals("B1", bill.getModel().getValue("billno"));
        // The operation also records an operation log entry for opening the page.
        assertEquals("打开页面", ((OpLogAppInfo) list.lastShown("opLog")).getOpNameDesc().loadKDString());
    }

    @Test
    void aBaseDataListShowsTheFocusedRecord() {
        Object pk = seed("tst_opbase", "number", "n1").getPkValue();
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId("tst_opbase");
        p.getOpenStyle().setShowType(kd.bos.form.ShowType.MainNewTabPage);
        ListView list = (ListView) open(p);
        list.getSelectedRows().add(new ListSelectedRow(pk));
        list.invokeOperation("view");
        BillShowParameter shown = (BillShowParameter) list.lastShown("showForm");
        assertEquals(pk, shown.getPkId());
        assertEquals("n1", list.getView(shown.getPageId()).getModel().getValue("number"));
    }

    @Test
    void aChangedBillIsConfirmedBeforeItTurnsToViewAndLoadsAgain() {
        BillView view = openBill(bill("B1").getPkValue(), OperationStatus.EDIT);
        // Setting remark marks the model as changed, which is what makes view ask for
        // confirmation.
        view.getModel().setValue("remark", "typed");
        view.invokeOperation("view");
        assertEquals("数据已经改变，是否继续？", view.lastShown("showConfirm"));
        // Answering No leaves the bill in edit status.
        view.answerConfirm(MessageBoxResult.No);
        assertEquals(OperationStatus.EDIT, view.getFormShowParameter().getStatus());
        // Yes switches to view and loads the bill again from the store, so the unsaved remark
        // reads as an empty string.
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
        assertEquals("", view.getModel().getValue("remark"));
        // After the switch the show parameter is kept in the page cache under FormShowParameter.
        assertTrue(view.getPageCache().get("FormShowParameter") != null);
    }

    @Test
    void anUnchangedBillTurnsToViewAtOnceAndANewOneNot() {
        BillView view = openBill(bill("B1").getPkValue(), OperationStatus.EDIT);
        view.invokeOperation("view");
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
        // With no changes there is no confirmation; the view is updated exactly once.
        assertEquals(1, view.recorded("updateView").size());
        BillView fresh = openBill(null, OperationStatus.ADDNEW);
        // A new bill has no key to load, so view leaves it in ADDNEW.
        fresh.invokeOperation("view");
        assertEquals(OperationStatus.ADDNEW, fresh.getFormShowParameter().getStatus());
    }

    @Test
    void withLayoutsByBillTypeABillOpensInItsTypesLayout() {
        // The seeded bill type belongs to tst_opbill and names tst_optest as its layout solution.
        Object type = seed("bos_billtype", "number", "t1", "billformid_id", BILL, "layoutsolution", "tst_optest").getPkValue();
        kd.bos.dataentity.entity.DynamicObject saved = bill("B1");
        // The bill is saved again through ORM so the stored bill carries that type.
        saved.set("billtype_id", type);
        kd.bos.orm.ORM.save(saved);
        // Cleared again in finally so the layout switch does not reach other tests.
        kd.bos.mservice.sysparam.SystemParamService.setPublicParameter("billtypelayout", true);
        try {
            ListView list = openList(saved.getPkValue());
            list.invokeOperation("view");
            BillShowParameter shown = (BillShowParameter) list.lastShown("showForm");
            assertEquals("tst_optest", shown.getFormId());
            // The page id uses the layout's form id in place of tst_opbill.
            assertEquals(list.getPageId() + "_tst_optest_" + saved.getPkValue(), shown.getPageId());
            assertEquals("B1", list.getView(shown.getPageId()).getModel().getValue("billno"));
        } finally {
            kd.bos.mservice.sysparam.SystemParamService.setPublicParameter("billtypelayout", null);
        }
    }
}
