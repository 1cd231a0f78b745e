/*
 * Checks the F7 tree-list template against the tst_f7data records. It offers an all/favorites
 * listbox, a show-disabled checkbox that filters both the list and the tree, and buttons to add or
 * remove favorites for user 1. Favorites are capped at 1000 per user and binding. Switching the
 * listbox swaps the add/remove buttons and the splitter position. The fixture seeds two enabled
 * records and one disabled record.
 */
package kd.bos.form.plugin.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.entity.ListboxItem;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.userconfig.UserFavorite;
import kd.bos.ext.form.control.Listbox;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.userfavorite.UserFavoriteDAO;

class StandardF7FormPluginTest extends HostTest {
    private Object d1;
    private Object d2;
    private Object d3;

    @BeforeEach
    void records() {
        // enable "1" marks enabled records; d3 with "0" is the only disabled one and is hidden
        // unless show-disabled is ticked.
        d1 = seed("tst_f7data", "number", "d1", "enable", "1").getPkValue();
        d2 = seed("tst_f7data", "number", "d2", "enable", "1").getPkValue();
        d3 = seed("tst_f7data", "number", "d3", "enable", "0").getPkValue();
    }

    /**
     * byFilter goes to setF7ClickByFilter and fromRefBill goes to the callFromRefBillEdit custom
     * parameter; the lookup always allows single selection only.
     */
    private static ListView openF7(boolean byFilter, boolean fromRefBill) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_templatetreelistf7");
        parameter.setBillFormId("tst_f7data");
        parameter.setLookUp(true);
        parameter.setMultiSelect(false);
        parameter.setF7ClickByFilter(byFilter);
        parameter.setCustomParam("callFromRefBillEdit", fromRefBill);
        return (ListView) open(parameter);
    }

    private static List<Object> shown(ListView list) {
        return list.getListRows().stream().map(ListSelectedRow::getPrimaryKeyValue).toList();
    }

    private static void select(ListView list, Object... pks) {
        for (Object pk : pks) {
            // Adds one row per key with no dedup, so repeated keys reach the plugin as repeated
            // selected rows.
            list.getSelectedRows().add(new ListSelectedRow(pk));
        }
    }

    /**
     * Reads the stored favorite data ids as strings for user 1 and the tst_f7data binding.
     */
    private static List<String> favorites() {
        UserFavorite key = new UserFavorite();
        key.setUserId(1L);
        key.setBinddingNum("tst_f7data");
        return new UserFavoriteDAO().getUserFavoriteData(key);
    }

    @Test
    void theF7OffersAllAndFavoritesAndHidesDisabledRowsFromAFilter() {
        ListView list = openF7(true, false);
        @SuppressWarnings("unchecked")
        List<ListboxItem> items = (List<ListboxItem>) list.recorded("addItems").get(0)[1];
        assertEquals(List.of("all_btn", "userfavorite_btn"), items.stream().map(ListboxItem::getId).toList());
        assertEquals(Boolean.FALSE, list.getModel().getValue("isshowdisabled"));
        // The checkbox value is mirrored into the page cache as the string "false".
        assertEquals("false", list.getPageCache().get("isshowdisabled"));
        assertEquals(Boolean.FALSE, list.getVisibleState("removefavorite_btn"));
        assertEquals("显示禁用", list.recorded("setCaption").get(0)[1].toString());
        // d3 is missing because show-disabled starts off.
        assertEquals(List.of(d1, d2), shown(list));

        // from a source bill selection the checkbox is hidden
        assertEquals(Boolean.FALSE, openF7(false, true).getVisibleState("isshowdisabled"));
    }

    @Test
    void addingFavoritesKeepsEachRecordOnceUpToTheLimit() {
        ListView list = openF7(false, false);
        list.click("addfavorite_btn");
        assertEquals("请至少选择一条数据。", list.lastShown("showTipNotification"));

        // d1 is selected twice but stored once; the page cache keeps the stored ids as a JSON
        // array of strings.
        select(list, d1, d1, d2);
        list.click("addfavorite_btn");
        assertEquals("收藏成功。", list.lastShown("showSuccessNotification"));
        assertEquals(List.of(d1.toString(), d2.toString()), favorites());
        assertEquals("[\"" + d1 + "\",\"" + d2 + "\"]", list.getPageCache().get("dataIds"));

        List<UserFavorite> more = new ArrayList<>();
        // 997 more plus the two stored above give 999 favorites for this user and binding.
        for (int i = 0; i < 997; i++) {
            UserFavorite f = new UserFavorite();
            f.setUserId(1L);
            f.setBinddingNum("tst_f7data");
            f.setDataId("x" + i);
            more.add(f);
        }
        // Writes the batch directly through the DAO instead of the form.
        new UserFavoriteDAO().addUserFavorites(more, 2);
        list.getSelectedRows().clear();
        // d2 is already a favorite, so d3 is the only new record, and storing it brings the total
        // to exactly 1000.
        select(list, d3, d2);
        // 999 kept: one more fits
        list.click("addfavorite_btn");
        assertEquals("成功收藏1条数据。", list.lastShown("showSuccessNotification"));
        // At 1000 stored favorites, another add gives the limit tip.
        list.click("addfavorite_btn");
        assertEquals("您的收藏已达上限，请取消部分收藏后再试。", list.lastShown("showTipNotification"));
    }

    @Test
    void theListSwitchesBetweenFavoritesAndAll() {
        ListView list = openF7(true, false);
        select(list, d2);
        list.click("addfavorite_btn");
        Listbox listbox = list.getControl("listboxap");

        // The favorites view lists only stored favorites, hides add and shows remove, moves the
        // splitter to 0% and clears the selection.
        listbox.click("userfavorite_btn");
        assertEquals(List.of(d2), shown(list));
        assertEquals(Boolean.FALSE, list.getVisibleState("addfavorite_btn"));
        assertEquals(Boolean.TRUE, list.getVisibleState("removefavorite_btn"));
        assertEquals(Map.of("splitPosition", "0%"), list.recorded("updateControlMetadata").get(0)[1]);
        assertTrue(list.getSelectedRows().isEmpty());

        // Going back to all restores both records, the add button, the 200px splitter and the
        // show-disabled checkbox.
        listbox.click("all_btn");
        assertEquals(List.of(d1, d2), shown(list));
        assertEquals(Boolean.TRUE, list.getVisibleState("addfavorite_btn"));
        assertEquals(Map.of("splitPosition", "200px"), list.recorded("updateControlMetadata").get(1)[1]);
        assertEquals(Boolean.TRUE, list.getVisibleState("isshowdisabled"));
    }

    @Test
    void removingFavoritesNeedsAFavoriteSelected() {
        ListView list = openF7(false, false);
        select(list, d1);
        list.click("addfavorite_btn");
        ((Listbox) list.getControl("listboxap")).click("userfavorite_btn");

        // d2 is not a favorite, so removing with it selected gives the same tip as an empty
        // selection.
        select(list, d2);
        list.click("removefavorite_btn");
        assertEquals("请至少选择一条数据。", list.lastShown("showTipNotification"));

        // d1 joins d2 in the selection; only the favorite d1 is removed, which leaves no favorites
        // and an empty list.
        select(list, d1);
        list.click("removefavorite_btn");
        assertEquals("收藏已取消。", list.lastShown("showSuccessNotification"));
        assertTrue(favorites().isEmpty());
        assertEquals(List.of(), shown(list));
    }

    @Test
    void showingDisabledRowsFiltersTheListAndTheTree() {
        ListView list = openF7(true, false);
        // Ticking the checkbox shows d3, caches "true" and leaves the tree unfiltered.
        list.getModel().setValue("isshowdisabled", true);
        assertEquals(List.of(d1, d2, d3), shown(list));
        assertEquals("true", list.getPageCache().get("isshowdisabled"));
        assertTrue(list.getTreeListView().getTreeModel().getTreeFilter().isEmpty());

        // Unticking filters the list again and puts a single filter on enable into the tree.
        list.getModel().setValue("isshowdisabled", false);
        assertEquals(List.of(d1, d2), shown(list));
        List<QFilter> treeFilter = list.getTreeListView().getTreeModel().getTreeFilter();
        assertEquals("enable", treeFilter.get(0).getProperty());
        assertFalse(treeFilter.size() > 1);
    }
}
