/*
 * Checks the returndata operation in a lookup list opened from a form page. It also checks that
 * the operation does nothing on a page that is not a list.
 */
package kd.bos.form.operate.listop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

class ReturnDataTest extends HostTest {
    @Test
    void lookupListReturnsItsSelectedRowsToTheParent() {
        Object pk = seed("bos_objecttype", "number", "bill_a", "modeltype", "BillFormModel").getPkValue();
        FormView parent = open("bos_gridoptiontpl");
        ListShowParameter lookup = new ListShowParameter();
        lookup.setBillFormId("bos_objecttype");
        // The list is opened in lookup mode, as a picker for its parent page.
        lookup.setLookUp(true);
        parent.showForm(lookup);
        ListView list = (ListView) parent.getView(lookup.getPageId());
        list.getSelectedRows().add(new ListSelectedRow(pk));

        list.invokeOperation("returndata");

        assertTrue(list.isClosed());
        // The return data is the selected row collection; its first row carries the seeded pk.
        assertEquals(pk, ((ListSelectedRowCollection) list.getReturnData()).get(0).getPrimaryKeyValue());
    }

    @Test
    void onAFormThatIsNoListNothingHappens() {
        FormView form = open("bos_gridoptiontpl");
        form.invokeOperation("returndata");
        // A plain form neither closes nor records a returnDataToParent call.
        assertFalse(form.isClosed());
        assertTrue(form.recorded("returnDataToParent").isEmpty());
    }
}
