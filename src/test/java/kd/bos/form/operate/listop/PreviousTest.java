/*
 * Checks previous on a bill opened from a list, walking back to the first row and across a list
 * page boundary.
 */
package kd.bos.form.operate.listop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.form.operate.OpHostTest;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;

class PreviousTest extends OpHostTest {
    @Test
    void thePreviousBillIsLoadedUntilTheFirst() {
        Object pk1 = bill("B1").getPkValue();
        Object pk2 = bill("B2").getPkValue();
        BillView view = NextTest.openFromList(openList(), pk2, "view");
        view.invokeOperation("previous");
        assertEquals("B1", view.getModel().getValue("billno"));
        view.invokeOperation("previous");
        assertEquals("已经是第一张单据。", view.lastShown("showTipNotification"));
        // At the first bill a tip is shown and the loaded entity is still B1.
        assertEquals(pk1, view.getModel().getDataEntity().getPkValue());
    }

    @Test
    void beforeTheStartOfItsPageThePreviousPageIsReadFromItsLastRow() {
        bill("B1");
        bill("B2");
        Object pk3 = bill("B3").getPkValue();
        ListView list = openList();
        list.getGridState().setPageRows(2);
        // Two rows a page with page index 2 leaves B3 alone on page two, so previous reads page
        // one and takes its last row, B2.
        list.getGridState().setCurrentPageIndex(2);
        BillView view = NextTest.openFromList(list, pk3, "view");
        view.invokeOperation("previous");
        assertEquals("B2", view.getModel().getValue("billno"));
    }
}
