/*
 * Checks openform on a new bill: it opens tst_opbase through a BaseShowParameter, shown as Modal
 * with the tabap container as target, and the opened page exists in the current session.
 */
package kd.bos.form.operate.formop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.operate.OpHostTest;
import kd.bos.mvc.bill.BillView;

class OpenFormTest extends OpHostTest {
    @Test
    void theConfiguredFormOpensModalInItsTarget() {
        BillView view = openBill(null, OperationStatus.ADDNEW);
        view.invokeOperation("openform");
        FormShowParameter shown = (FormShowParameter) view.lastShown("showForm");
        assertTrue(shown instanceof BaseShowParameter);
        assertEquals("tst_opbase", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals("tabap", shown.getOpenStyle().getTargetKey());
        // existView shows that the form was actually created, not only described by the parameter.
        assertTrue(kd.bos.mvc.SessionManager.getCurrent().existView(shown.getPageId()));
    }
}
