/*
 * Tests the audit-log compare form bos_aduit_log_compare, which lays two logs of the same bill
 * side by side in the tree grid treeentryentity. Each test seeds logs and opens the form through
 * openCompare. It then drives the form with row clicks, breadcrumb clicks and the issame checkbox.
 * Results are read back from grid rows, recorded view calls and the page cache. The helpers rows,
 * caption and lastColours come from AduitLogDetailPluginTest, so both suites read the grid the
 * same way.
 */
package kd.bos.form.plugin.aduitlog;

import static kd.bos.form.plugin.aduitlog.AduitLogDetailPluginTest.caption;
import static kd.bos.form.plugin.aduitlog.AduitLogDetailPluginTest.lastColours;
import static kd.bos.form.plugin.aduitlog.AduitLogDetailPluginTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

class AduitLogDataCompasisonPluginTest extends HostTest {
    /**
     * BEFORE and AFTER differ in billno, in the lot of Lots.1 under Lines.1, and in the Lines.2
     * row that only AFTER has. qty and the material of Lines.1 are equal, which gives 相同 rows to
     * check against the 不同 rows.
     */
    static final String BEFORE = "{\"billno\":{\"c\":\"Bill no\",\"n\":\"A-1\"},\"qty\":{\"c\":\"Quantity\",\"n\":\"1\"},"
            + "\"entryentity\":[{\"c\":\"Lines.1\",\"material\":{\"c\":\"Material\",\"n\":\"M1\"},"
            + "\"subentryentity\":[{\"c\":\"Lots.1\",\"lot\":{\"c\":\"Lot\",\"n\":\"L1\"}}]}]}";
    static final String AFTER = "{\"billno\":{\"c\":\"Bill no\",\"n\":\"A-2\"},\"qty\":{\"c\":\"Quantity\",\"n\":\"1\"},"
            + "\"entryentity\":[{\"c\":\"Lines.1\",\"material\":{\"c\":\"Material\",\"n\":\"M1\"},"
            + "\"subentryentity\":[{\"c\":\"Lots.1\",\"lot\":{\"c\":\"Lot\",\"n\":\"L2\"}}]},"
            + "{\"c\":\"Lines.2\",\"material\":{\"c\":\"Material\",\"n\":\"M3\"}}]}";
    /**
     * T2 is 3,600,000 ms after T1, so AFTER belongs to the later log.
     */
    static final Timestamp T1 = new Timestamp(1700000000000L);
    static final Timestamp T2 = new Timestamp(1700003600000L);

    /**
     * es picks the log-store variant through the aduitLog parameter; without it the form reads the
     * database view. The ids go into selectRows in the order given.
     */
    private static FormView openCompare(boolean es, Object id1, Object id2) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("bos_aduit_log_compare");
        p.setCustomParam("selectRows", List.of(id1, id2));
        if (es) {
            p.setCustomParam("aduitLog", "esAduitLog");
        }
        return open(p);
    }

    /** Two logs of the log store, the later one saved first. */
    private static FormView openEsCompare() {
        // The later id is passed first, so the before and after columns only come out right if the
        // form orders the two logs by time.
        Object later = seed("bos_aduit_log_new", "bizobjnumber", "tst_order", "bizobjname", "Order", "opdate", T2, "modifycontent_tag", AFTER).getPkValue();
        Object earlier = seed("bos_aduit_log_new", "bizobjnumber", "tst_order", "bizobjname", "Order", "opdate", T1, "modifycontent_tag", BEFORE).getPkValue();
        return openCompare(true, later, earlier);
    }

    /**
     * Row indexes follow the grid at each level: 2 is Lines at the top, 0 is Lines.1, 1 is Lots
     * under it and 0 is Lots.1. That leaves the single Lot row.
     */
    private static FormView drillToSubEntryRow() {
        FormView view = openEsCompare();
        view.entryRowClick("treeentryentity", 2);
        view.entryRowClick("treeentryentity", 0);
        view.entryRowClick("treeentryentity", 1);
        view.entryRowClick("treeentryentity", 0);
        return view;
    }

    @Test
    void comparesTheEarlierLogWithTheLaterOne() {
        FormView view = openEsCompare();
        // bv holds the earlier value and av the later one. Status is 不同 (different) or 相同 (same)
        // by value, and a drill row has -- as status and > in next.
        assertEquals(List.of("Bill no|A-1|A-2|● 不同|", "Quantity|1|1|● 相同|", "Lines|||--|>"), rows(view));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Each value column gets its log's time as its header, formatted yyyy-MM-dd HH:mm:ss: bv
        // gets T1 in the first call and av gets T2 in the second.
        assertEquals(List.of("bv", "header", f.format(T1)), headerOf(view, 0));
        assertEquals(List.of("av", "header", f.format(T2)), headerOf(view, 1));
        assertEquals("Order", caption(view));
        // The earlier log's raw content is kept in the page cache.
        assertEquals(BEFORE, view.getPageCache().get("beforeModifyContent"));
    }

    private static List<String> headerOf(FormView view, int i) {
        // Reads the i-th recorded setColumnProperty call; arguments 1 to 3 are the column key, the
        // property and the value.
        Object[] args = view.recorded("setColumnProperty").get(i);
        return List.of((String) args[1], (String) args[2], args[3].toString());
    }

    @Test
    void comparesLogsOfTheDatabaseViewNamedByTheirBusinessObject() {
        DynamicObject bizobj = seed("bos_entityobject", "number", "tst_order", "name", "Order object");
        // These logs name their business object through bizobj, and the expected caption and
        // entityId come from that seeded object.
        Object later = seed("bos_aduit_log_view", "bizobj", bizobj, "optime", T2, "modifycontent_tag", AFTER).getPkValue();
        Object earlier = seed("bos_aduit_log_view", "bizobj", bizobj, "optime", T1, "modifycontent_tag", BEFORE).getPkValue();
        FormView view = openCompare(false, later, earlier);
        assertEquals(List.of("Bill no|A-1|A-2|● 不同|", "Quantity|1|1|● 相同|", "Lines|||--|>"), rows(view));
        assertEquals("Order object", caption(view));
        assertEquals("tst_order", view.getPageCache().get("entityId"));
    }

    @Test
    void drillsDownFourLevels() {
        FormView view = openEsCompare();
        view.entryRowClick("treeentryentity", 2);
        assertEquals(List.of("Lines.1|||--|>", "Lines.2|||--|>"), rows(view));
        view.entryRowClick("treeentryentity", 1);
        // Lines.2 exists only in AFTER, so its bv is empty and the row counts as different.
        assertEquals(List.of("Material||M3|● 不同|"), rows(view));
        // Clicking the entryentity breadcrumb brings back the Lines.1/Lines.2 level before the
        // drill into Lines.1.
        view.click("entryentity");
        view.entryRowClick("treeentryentity", 0);
        assertEquals(List.of("Material|M1|M1|● 相同|", "Lots|||--|>"), rows(view));
        view.entryRowClick("treeentryentity", 1);
        assertEquals(List.of("Lots.1|||--|>"), rows(view));
        view.entryRowClick("treeentryentity", 0);
        assertEquals(List.of("Lot|L1|L2|● 不同|"), rows(view));
        assertEquals(Boolean.TRUE, view.getVisibleState("subentryentityline"));
    }

    @Test
    void breadcrumbsRebuildTheirLevel() {
        FormView view = drillToSubEntryRow();
        // Each breadcrumb rebuilds its own level: subentryentity returns to the Lots rows,
        // entryentityline to the fields of the current entry row, entryentity to the entry rows,
        // and bill to the three top rows.
        view.click("subentryentity");
        assertEquals(List.of("Lots.1|||--|>"), rows(view));
        view.entryRowClick("treeentryentity", 0);
        view.click("entryentityline");
        assertEquals(List.of("Material|M1|M1|● 相同|", "Lots|||--|>"), rows(view));
        view.click("entryentity");
        assertEquals(List.of("Lines.1|||--|>", "Lines.2|||--|>"), rows(view));
        // Back at the top, the l1 breadcrumb is hidden.
        view.click("bill");
        assertEquals(3, rows(view).size());
        assertEquals(Boolean.FALSE, view.getVisibleState("l1"));
    }

    @Test
    void showingOnlyDifferencesKeepsDrillRowsAndUntickingRestoresTheLevel() {
        FormView view = openEsCompare();
        // With issame ticked, the equal Quantity row is dropped but the Lines drill row stays, so
        // Lines moves to index 1. Inside Lines.1 the equal Material row is dropped too, which
        // leaves only Lots.
        view.getModel().setValue("issame", true);
        assertEquals(List.of("Bill no|A-1|A-2|● 不同|", "Lines|||--|>"), rows(view));
        view.entryRowClick("treeentryentity", 1);
        view.entryRowClick("treeentryentity", 0);
        assertEquals(List.of("Lots|||--|>"), rows(view));
        // Unticking rebuilds the current level, not the top one.
        view.getModel().setValue("issame", false);
        assertEquals(List.of("Material|M1|M1|● 相同|", "Lots|||--|>"), rows(view));
    }

    @Test
    void statusColoursFollowTheComparisonAndTheDrillColumnShowsOnlyWithDrillRows() {
        FormView view = openEsCompare();
        // Each kind of row gets its own colour code: the different row, the same row and the drill
        // row.
        assertEquals(List.of("0:status:#55A0F5", "1:status:#26B175", "2:status:#000000"), lastColours(view));
        assertEquals(Boolean.TRUE, view.getVisibleState("next"));
        view = drillToSubEntryRow();
        // The next column is shown while the grid has drill rows. It is hidden at the Lot level,
        // which has none.
        assertEquals(Boolean.FALSE, view.getVisibleState("next"));
    }
}
