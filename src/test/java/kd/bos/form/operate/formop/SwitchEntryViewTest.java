/*
 * Runs the switchentryview operation twice on a bill opened as new. After each run it checks both
 * the client call made and the view type kept in the entry grid's state, which shows that one
 * operation toggles between tiled and grid view.
 */
package kd.bos.form.operate.formop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.EntryViewType;
import kd.bos.form.operate.OpHostTest;
import kd.bos.mvc.bill.BillView;

class SwitchEntryViewTest extends OpHostTest {
    @Test
    void theEntryTogglesBetweenTiledAndGridView() {
        BillView view = openBill(null, OperationStatus.ADDNEW);
        view.invokeOperation("switchentryview");
        // Element 2 of a recorded invokeControlMethod call is itself an array of arguments.
        assertEquals("tiledview", ((Object[]) view.recorded("invokeControlMethod").get(0)[2])[0]);
        assertEquals(EntryViewType.TiledView, view.<EntryGrid>getControl("entryentity").getEntryState().getEntryViewType());
        view.invokeOperation("switchentryview");
        assertEquals("switchGridView", view.recorded("invokeControlMethod").get(1)[1]);
        assertEquals(EntryViewType.GridView, view.<EntryGrid>getControl("entryentity").getEntryState().getEntryViewType());
    }
}
