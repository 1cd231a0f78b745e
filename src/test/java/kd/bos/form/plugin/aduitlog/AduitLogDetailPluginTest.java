/*
 * Tests the audit-log detail form bos_aduit_log_detail, which shows one log's change content as a
 * tree grid. The user drills into it level by level: bill fields, entry rows, an entry row's
 * fields, sub-entries and their rows. Logs are seeded in the log store bos_aduit_log_new or the
 * view bos_aduit_log_view, and the form is opened with a pkId. The static helpers turn the grid,
 * the recorded metadata update and the recorded cell styles into strings, and the compare tests
 * reuse them.
 */
package kd.bos.form.plugin.aduitlog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

class AduitLogDetailPluginTest extends HostTest {
    /**
     * o and n are a field's old and new values, and f marks a row as added (+) or deleted (-). c
     * is shown as the label for entry rows and for Lines.price, while billno and material appear
     * as Bill no and Material. Lines.1 is unflagged and holds an added Lots row and a deleted
     * Serials row; Lines.2 is added. qty and price keep their value.
     */
    static final String LOG = "{\"billno\":{\"c\":\"billno\",\"o\":\"A-1\",\"n\":\"A-2\"},"
            + "\"qty\":{\"c\":\"qty\",\"o\":\"1\",\"n\":\"1\"},"
            + "\"entryentity\":[{\"c\":\"Lines.1\",\"k\":\"11\",\"material\":{\"c\":\"Lines.material\",\"o\":\"M1\",\"n\":\"M2\"},"
            + "\"price\":{\"c\":\"Lines.price\",\"o\":\"5\",\"n\":\"5\"},"
            + "\"subentryentity\":[{\"c\":\"Lots.1\",\"f\":\"+\",\"lot\":{\"c\":\"Lots.lot\",\"o\":\"\",\"n\":\"L1\"}}],"
            + "\"serialentity\":[{\"c\":\"Serials.1\",\"f\":\"-\",\"serial\":{\"c\":\"Serials.serial\",\"o\":\"S1\",\"n\":\"\"}}]},"
            + "{\"c\":\"Lines.2\",\"f\":\"+\",\"material\":{\"c\":\"Lines.material\",\"o\":\"\",\"n\":\"M3\"}}]}";

    private static FormView openEsLog(String content) {
        // The form gets the log time in ms and a serialized opdate range of one second either side
        // of it, in the same shape the list's viewdetails passes. Here pkId is a string.
        Date opdate = new Date(1700000000000L);
        DynamicObject log = seed("bos_aduit_log_new", "bizobjnumber", "tst_order", "bizobjname", "Order", "opdate", opdate,
                "modifycontent_tag", content);
        FormShowParameter p = new FormShowParameter();
        p.setFormId("bos_aduit_log_detail");
        p.setCustomParam("pkId", log.getPkValue().toString());
        p.setCustomParam("aduitLog", "esAduitLog");
        p.setCustomParam("opdate", opdate.getTime());
        QFilter range = new QFilter("opdate", ">=", new Date(opdate.getTime() - 1000)).and("opdate", "<=", new Date(opdate.getTime() + 1000));
        p.setCustomParam("qfilter_opdate", range.toSerializedString());
        return open(p);
    }

    /** Each grid row as "fieldname|bv|av|status|next". */
    static List<String> rows(FormView view) {
        // Cells are joined with +, so a null cell would print as null. The empty parts in expected
        // rows therefore mean the form writes empty values.
        List<String> rows = new ArrayList<>();
        for (DynamicObject r : view.getModel().getEntryEntity("treeentryentity")) {
            rows.add(r.getString("fieldname") + "|" + r.get("bv") + "|" + r.get("av") + "|" + r.get("status") + "|" + r.get("next"));
        }
        return rows;
    }

    static String caption(FormView view) {
        // Uses the first recorded updateControlMetadata call; its second argument is a map whose
        // text entry holds the caption.
        return ((Map<?, ?>) view.recorded("updateControlMetadata").get(0)[1]).get("text").toString();
    }

    @SuppressWarnings("unchecked")
    static List<String> lastColours(FormView view) {
        List<String> colours = new ArrayList<>();
        // Only the last setCellStyle call is read, and each style becomes row:fieldKey:foreColor.
        for (CellStyle s : (List<CellStyle>) view.recorded("setCellStyle").get(view.recorded("setCellStyle").size() - 1)[1]) {
            colours.add(s.getRow() + ":" + s.getFieldKey() + ":" + s.getForeColor());
        }
        return colours;
    }

    @Test
    void showsTheLogFromTheLogStoreWithOldAndNewValues() {
        FormView view = openEsLog(LOG);
        // Status follows the change, not the values: qty, with old and new both 1, still reads 修改
        // (modified), and so does the Lines drill row.
        assertEquals(List.of("Bill no|A-1|A-2|● 修改|", "Quantity|1|1|● 修改|", "Lines|||● 修改|>"), rows(view));
        // The caption differs from the seeded bizobjname Order.
        assertEquals("Test order", caption(view));
        assertEquals("tst_order", view.getPageCache().get("entityId"));
    }

    @Test
    void showsTheLogOfTheDatabaseViewWithTheBusinessObjectName() {
        DynamicObject bizobj = seed("bos_entityobject", "number", "tst_order", "name", "Order object");
        // A top-level f of + marks the whole log as added, so its one field has no old value and
        // reads 新增 (added).
        DynamicObject log = seed("bos_aduit_log_view", "bizobj", bizobj, "modifycontent_tag", "{\"f\":\"+\",\"billno\":{\"c\":\"billno\",\"n\":\"A-9\"}}");
        FormShowParameter p = new FormShowParameter();
        p.setFormId("bos_aduit_log_detail");
        // Here pkId is the raw key, and no aduitLog parameter is set, so the view log is read.
        p.setCustomParam("pkId", log.getPkValue());
        FormView view = open(p);
        assertEquals(List.of("Bill no||A-9|● 新增|"), rows(view));
        assertEquals("Order object", caption(view));
    }

    @Test
    void drillsDownFourLevels() {
        FormView view = openEsLog(LOG);
        view.entryRowClick("treeentryentity", 2);
        // Lines.2, flagged +, reads 新增, and the issame box is hidden at the entry-row level.
        assertEquals(List.of("Lines.1|||● 修改|>", "Lines.2|||● 新增|>"), rows(view));
        assertEquals(Boolean.FALSE, view.getVisibleState("issame"));
        view.entryRowClick("treeentryentity", 0);
        // Inside Lines.1 each sub-entry drill row takes the flag of its row: Lots holds a + row
        // and Serials a - row, so they read 新增 and 删除 (deleted).
        assertEquals(List.of("Material|M1|M2|● 修改|", "Lines.price|5|5|● 修改|", "Lots|||● 新增|>", "Serials|||● 删除|>"), rows(view));
        view.entryRowClick("treeentryentity", 2);
        assertEquals(List.of("Lots.1|||● 新增|>"), rows(view));
        view.entryRowClick("treeentryentity", 0);
        assertEquals(List.of("Lot||L1|● 新增|"), rows(view));
        // The key cache holds the path of the current level with 1-based row numbers: index 0 of
        // Lines and of Lots gives entryentity.1.subentryentity.1.
        assertEquals("entryentity.1.subentryentity.1", view.getPageCache().get("key"));
        assertEquals(Boolean.TRUE, view.getVisibleState("subentryentityline"));
    }

    @Test
    void anUnflaggedRowAfterAnAddedRowIsModified() {
        // Lines.1 is added and Lines.2 unflagged. Lines.2 must read 修改 rather than take 新增 from
        // the row before it. Inside the added Lines.1, Serials, whose row is unflagged, also reads
        // 修改.
        FormView view = openEsLog("{\"entryentity\":[{\"c\":\"Lines.1\",\"f\":\"+\","
                + "\"subentryentity\":[{\"c\":\"Lots.1\",\"f\":\"+\",\"lot\":{\"c\":\"Lots.lot\",\"o\":\"\",\"n\":\"L1\"}}],"
                + "\"serialentity\":[{\"c\":\"Serials.1\",\"serial\":{\"c\":\"Serials.serial\",\"o\":\"S1\",\"n\":\"S2\"}}]},"
                + "{\"c\":\"Lines.2\",\"material\":{\"c\":\"Lines.material\",\"o\":\"M1\",\"n\":\"M2\"}}]}");
        view.entryRowClick("treeentryentity", 0);
        List<String> lines = List.of("Lines.1|||● 新增|>", "Lines.2|||● 修改|>");
        assertEquals(lines, rows(view));
        view.entryRowClick("treeentryentity", 0);
        List<String> entries = List.of("Lots|||● 新增|>", "Serials|||● 修改|>");
        assertEquals(entries, rows(view));
        // Toggling issame, and going back from Lots through entryentityline, must rebuild exactly
        // the same statuses.
        view.getModel().setValue("issame", true);
        view.getModel().setValue("issame", false);
        assertEquals(entries, rows(view));
        view.entryRowClick("treeentryentity", 0);
        view.click("entryentityline");
        assertEquals(entries, rows(view));
        view.click("entryentity");
        assertEquals(lines, rows(view));
    }

    @Test
    void eachSubEntryRowDrillsIntoItsOwnSubEntryAfterGoingBackToTheEntryRow() {
        FormView view = openEsLog(LOG);
        view.entryRowClick("treeentryentity", 2);
        view.entryRowClick("treeentryentity", 0);
        view.entryRowClick("treeentryentity", 2);
        view.entryRowClick("treeentryentity", 0);
        // After returning to Lines.1, rows 2 and 3 are Lots and Serials again. Each must open its
        // own sub-entry rather than the one opened before.
        view.click("entryentityline");
        assertEquals(List.of("Lots|||● 新增|>", "Serials|||● 删除|>"), rows(view).subList(2, 4));
        view.entryRowClick("treeentryentity", 3);
        assertEquals(List.of("Serials.1|||● 删除|>"), rows(view));
        view.click("entryentityline");
        view.entryRowClick("treeentryentity", 2);
        assertEquals(List.of("Lots.1|||● 新增|>"), rows(view));
    }

    @Test
    void breadcrumbsRebuildTheirLevel() {
        FormView view = openEsLog(LOG);
        view.entryRowClick("treeentryentity", 2);
        view.entryRowClick("treeentryentity", 0);
        view.entryRowClick("treeentryentity", 2);
        view.entryRowClick("treeentryentity", 0);
        // Breadcrumbs jump straight back: subentryentity to the Lots rows, entryentity to the
        // Lines rows, and bill to the top rows. After that the entryentity breadcrumb is hidden.
        view.click("subentryentity");
        assertEquals(List.of("Lots.1|||● 新增|>"), rows(view));
        view.click("entryentity");
        assertEquals(List.of("Lines.1|||● 修改|>", "Lines.2|||● 新增|>"), rows(view));
        view.click("bill");
        assertEquals(List.of("Bill no|A-1|A-2|● 修改|", "Quantity|1|1|● 修改|", "Lines|||● 修改|>"), rows(view));
        assertEquals(Boolean.FALSE, view.getVisibleState("entryentity"));
    }

    @Test
    void hidingUnchangedRowsKeepsChangedAndDrillRowsAndUntickingRestoresThem() {
        FormView view = openEsLog(LOG);
        // Unchanged means equal old and new values: qty drops out although its status is 修改, while
        // the Lines drill row stays.
        view.getModel().setValue("issame", true);
        assertEquals(List.of("Bill no|A-1|A-2|● 修改|", "Lines|||● 修改|>"), rows(view));
        view.getModel().setValue("issame", false);
        assertEquals(3, rows(view).size());
        // The ticked filter also applies after drilling. Lines is now index 1, and inside Lines.1
        // the 5 to 5 price row is gone.
        view.getModel().setValue("issame", true);
        view.entryRowClick("treeentryentity", 1);
        view.entryRowClick("treeentryentity", 0);
        assertEquals(List.of("Material|M1|M2|● 修改|", "Lots|||● 新增|>", "Serials|||● 删除|>"), rows(view));
    }

    @Test
    void statusColoursFollowTheChangeAndTheDrillColumnShowsOnlyWithDrillRows() {
        // A single added field gives one row in the added colour and no drill rows, so next is
        // hidden.
        FormView view = openEsLog("{\"f\":\"+\",\"billno\":{\"c\":\"billno\",\"n\":\"A-2\"}}");
        assertEquals(List.of("0:status:#26B175"), lastColours(view));
        assertEquals(Boolean.FALSE, view.getVisibleState("next"));
        view = openEsLog(LOG);
        // The three modified top rows share one colour. At Lines.1 the added Lots row and the
        // deleted Serials row each get a colour of their own.
        assertEquals(List.of("0:status:#55A0F5", "1:status:#55A0F5", "2:status:#55A0F5"), lastColours(view));
        assertEquals(Boolean.TRUE, view.getVisibleState("next"));
        view.entryRowClick("treeentryentity", 2);
        view.entryRowClick("treeentryentity", 0);
        assertEquals(List.of("0:status:#55A0F5", "1:status:#55A0F5", "2:status:#26B175", "3:status:#E1453E"), lastColours(view));
    }
}
