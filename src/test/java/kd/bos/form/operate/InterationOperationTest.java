/*
 * Tests InterationOperation through OpenToEdit, whose only change is the status the selected bill
 * opens in. The list helper opens a tst_optest list in a main new tab, passes isOpenNewTab as a
 * custom parameter and selects the given keys. With exactly one selected row, the bill opens with
 * the subclass's status and with the caption, target and close callback asserted below. With
 * several selected rows nothing opens, and isOpenNewTab false makes the bill open as a modal.
 */
package kd.bos.form.operate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;

class InterationOperationTest extends OpHostTest {
    /** Opens the selected bill for editing. */
    public static class OpenToEdit extends InterationOperation {
        @Override
        public void setOperationStatus() {
            // This is the only hook the subclass overrides. The asserts show the opened bill takes
            // EDIT from here.
            operationStatus = OperationStatus.EDIT;
        }
    }

    static ListView list(boolean newTab, Object... pks) {
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId("tst_optest");
        p.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // This flag picks the show type: true keeps MainNewTabPage targeting tabap, and false
        // gives Modal.
        p.setCustomParam("isOpenNewTab", newTab);
        ListView list = (ListView) open(p);
        for (Object pk : pks) {
            // Rows are added to the selection list directly, with no grid interaction.
            list.getSelectedRows().add(new ListSelectedRow(pk));
        }
        return list;
    }

    @Test
    void theOneSelectedBillOpensInTheSubclasssStatus() {
        Object pk = bill("B1").getPkValue();
        ListView list = list(true, pk);
        list.invokeOperation("openedit");
        BillShowParameter shown = (BillShowParameter) list.lastShown("showForm");
        assertEquals("tst_optest", shown.getFormId());
        assertEquals(OperationStatus.EDIT, shown.getStatus());
        assertEquals(pk, shown.getPkId());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        assertEquals("tabap", shown.getOpenStyle().getTargetKey());
        assertEquals("操作测试单（子类）", shown.getCaption());
        // The close callback points at the list's billlistap control.
        assertEquals("billlistap", shown.getCloseCallBack().getControlKey());
        // The page opened under the shown page id has loaded B1's data.
        assertEquals("B1", list.getView(shown.getPageId()).getModel().getValue("billno"));
    }

    @Test
    void withoutOneSelectedRowNothingOpensAndNoNewTabMeansModal() {
        Object pk = bill("B1").getPkValue();
        ListView list = list(false, pk, bill("B2").getPkValue());
        // Two rows are selected, so no form is shown.
        list.invokeOperation("openedit");
        assertTrue(list.recorded("showForm").isEmpty());
        list = list(false, pk);
        list.invokeOperation("openedit");
        assertEquals(ShowType.Modal, ((BillShowParameter) list.lastShown("showForm")).getOpenStyle().getShowType());
    }
}
