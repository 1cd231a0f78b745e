/*
 * Tests the multi-field sort config form of a bill: it loads the user's saved sort, OK stores the
 * edited sort as JSON under tst_sortbill_msf and returns it as FieldSort objects before closing,
 * and cancel closes with no return data and nothing stored.
 */
package kd.bos.form.plugin.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.form.FormShowParameter;
import kd.bos.list.FieldSort;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

class MultiSortFieldsConfigPluginTest extends HostTest {
    private static FormView openConfig() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_multisortfieldsconfig");
        parameter.setCustomParam("entityId", "tst_sortbill");
        parameter.setCustomParam("billFormId", "tst_sortbill");
        // Only billno and amount are offered as sort fields.
        parameter.setCustomParam("multiSortFields", List.of("billno", "amount"));
        return open(parameter);
    }

    @Test
    void okSavesTheSortOfTheFormAndReturnsIt() {
        // The stored billno ASC sort becomes row 0 on open.
        UserConfigServiceHelper.setSetting(1L, "tst_sortbill_msf", "[{\"fieldName\":\"billno\",\"sortType\":\"ASC\"}]");
        FormView view = openConfig();
        assertEquals("billno", view.getModel().getValue("field", 0));
        // The order changed to DESC is what OK must store.
        view.getModel().setValue("sorttype", "DESC", 0);

        view.click("btnok");
        @SuppressWarnings("unchecked")
        List<FieldSort> returned = (List<FieldSort>) view.getReturnData();
        assertEquals("billno", returned.get(0).getFieldName());
        assertTrue(view.isClosed());
        assertEquals("[{\"fieldName\":\"billno\",\"sortType\":\"DESC\"}]", UserConfigServiceHelper.getSetting(1L, "tst_sortbill_msf"));
    }

    @Test
    void cancelClosesWithoutSaving() {
        FormView view = openConfig();
        int row = view.getModel().createNewEntryRow("entryentity");
        // A new amount row gives cancel an edit to throw away.
        view.getModel().setValue("field", "amount", row);
        view.click("btncancel");
        assertTrue(view.isClosed());
        assertNull(view.getReturnData());
        assertNull(UserConfigServiceHelper.getSetting(1L, "tst_sortbill_msf"));
    }
}
