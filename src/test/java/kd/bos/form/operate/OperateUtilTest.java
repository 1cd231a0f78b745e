/*
 * Checks how a list's view and copy operations choose the form and show type for the record they
 * open. Each test opens a list over a seeded record, adds the record's primary key to the list's
 * selected rows and invokes an operation. It then inspects the last parameter the list passed to
 * showForm. One test sets the public parameter newtabwithbrowser and clears it again in a finally
 * block.
 */
package kd.bos.form.operate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.mservice.sysparam.SystemParamService;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

class OperateUtilTest extends OpHostTest {
    @Test
    void aListShownModallyOpensItsBillsModally() {
        // A saved bill with no entry rows; only its key is used.
        Object pk = bill("B1").getPkValue();
        FormShowParameter dialog = new FormShowParameter();
        dialog.setFormId("bos_gridoptiontpl");
        dialog.getOpenStyle().setShowType(ShowType.Modal);
        FormView parent = open(dialog);
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId(BILL);
        // The list is shown InContainer inside a modal dialog, so the test expects the bill it
        // opens to take the dialog's Modal show type.
        p.getOpenStyle().setShowType(ShowType.InContainer);
        parent.showForm(p);
        // The parameter's page id is used to fetch the list view that showForm created inside the
        // dialog.
        ListView list = (ListView) parent.getView(p.getPageId());
        list.getSelectedRows().add(new ListSelectedRow(pk));
        list.invokeOperation("view");
        assertEquals(ShowType.Modal, ((FormShowParameter) list.lastShown("showForm")).getOpenStyle().getShowType());
    }

    @Test
    void baseDataOfANarrowFormOpensInItsShowTypeNotInABrowserPage() {
        Object pk = seed("tst_opbase", "number", "n1").getPkValue();
        // With this parameter on, base data of tst_opbase still opens in the list's own
        // MainNewTabPage show type, and no openUrl call is recorded.
        SystemParamService.setPublicParameter("newtabwithbrowser", "true");
        try {
            ListShowParameter p = new ListShowParameter();
            p.setBillFormId("tst_opbase");
            p.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            ListView list = (ListView) open(p);
            list.getSelectedRows().add(new ListSelectedRow(pk));
            list.invokeOperation("view");
            assertEquals(ShowType.MainNewTabPage, ((FormShowParameter) list.lastShown("showForm")).getOpenStyle().getShowType());
            assertTrue(list.recorded("openUrl").isEmpty());
        } finally {
            // Reset to null in finally so the parameter does not reach other tests, even when an
            // assertion fails.
            SystemParamService.setPublicParameter("newtabwithbrowser", null);
        }
    }

    @Test
    void baseDataOpensInABaseParameter() {
        Object pk = seed("tst_opbase", "number", "n1").getPkValue();
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId("tst_opbase");
        p.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        ListView list = (ListView) open(p);
        list.getSelectedRows().add(new ListSelectedRow(pk));
        list.invokeOperation("copy");
        // The cast checks that copying base data builds a BaseShowParameter that carries the
        // source record's key.
        BaseShowParameter shown = (BaseShowParameter) list.lastShown("showForm");
        assertEquals(pk, shown.getPkId());
        // Reading number from the opened page shows that the copy loaded the record's values.
        assertEquals("n1", list.getView(shown.getPageId()).getModel().getValue("number"));
    }
}
