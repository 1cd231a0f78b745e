/*
 * Tests the bos_datalock list, whose rows come from the lock table and, after the load button,
 * from cache entries. Before each test DataMutex takes three locks: save on bill1 in g1 from web,
 * submit on bill2 in g2 from mobile, and save on bos_user 7 in g1. Both entities are seeded as
 * object types, and user 7 is Ann. The checks read what the list passed to showListData, its
 * button visibility and page cache, and the cache entries under keys of the form
 * acct_datalock_entity_group, keyed by object id. Deleting in the table view releases the selected
 * locks, and deleting in the cache view forces their release.
 */
package kd.bos.mutex.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.KDBizException;
import kd.bos.list.ListShowParameter;
import kd.bos.mutex.DataMutex;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;

class DatalockListPluginTest extends HostTest {
    /**
     * These are the bills' primary keys as strings, the form in which the locks and cache entries
     * hold object ids.
     */
    private String bill1;
    private String bill2;

    @BeforeEach
    void locks() {
        seed("bos_objecttype", "id", "tst_lockbill", "number", "tst_lockbill");
        seed("bos_objecttype", "id", "bos_user", "number", "bos_user");
        seed("bos_user", "id", 7L, "name", "Ann");
        bill1 = seed("tst_lockbill", "billno", "B-001").getPkValue().toString();
        bill2 = seed("tst_lockbill", "billno", "B-002").getPkValue().toString();
        // Both g1 locks share a group but differ in entity, so each entity's lock sits under its
        // own cache key.
        DataMutex mutex = DataMutex.create();
        mutex.require("tst_lockbill", "save", "g1", bill1, 7L, "web");
        mutex.require("tst_lockbill", "submit", "g2", bill2, 7L, "mobile");
        mutex.require("bos_user", "save", "g1", "7", 7L, "web");
    }

    private static ListView openList() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("bos_datalock");
        return (ListView) open(parameter);
    }

    /**
     * Returns the collection last passed to showListData, so after a reload it reflects the new
     * rows.
     */
    private static DynamicObjectCollection shown(ListView list) {
        return (DynamicObjectCollection) list.lastShown("showListData");
    }

    /**
     * This is the shared distributed cache, taken with null arguments, in which the checks below
     * find the lock entries.
     */
    private static DistributeSessionlessCache cache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(null, null);
    }

    /**
     * The selection uses the primary key of the list row at the given index, not the showListData
     * row.
     */
    private static void select(ListView list, int index) {
        list.getSelectedRows().add(new ListSelectedRow(list.getListRows().get(index).getPrimaryKeyValue()));
    }

    /**
     * Builds a search condition in the list's map form, where each key maps to a one-item list,
     * and the HashMap copy makes the map mutable, which Map.of is not.
     */
    private static Map<String, List<Object>> condition(String field, String compare, Object value) {
        return new HashMap<>(Map.of("FieldName", List.of(field), "Compare", List.of(compare), "Value", List.of(value)));
    }

    @Test
    void rowsShowTheBillNumberAndTheOperationName() {
        ListView list = openList();
        DynamicObjectCollection rows = shown(list);
        assertEquals(3, rows.size());
        // The second argument of the first showListData call equals the row count, which is 3.
        assertEquals(3, list.recorded("showListData").get(0)[1]);
        // a bill shows its number and the named operation; an unnamed one falls back to its key
        assertEquals("B-001", rows.get(0).getString("objectname"));
        assertEquals("保存", rows.get(0).getString("operationkey"));
        assertEquals("B-002", rows.get(1).getString("objectname"));
        assertEquals("业务锁---submit", rows.get(1).getString("operationkey"));
        // not a bill: the object id stays
        assertEquals("7", rows.get(2).getString("objectname"));
        // the table's rows: the delete button, not the cache one
        assertEquals(Boolean.TRUE, list.getVisibleState("btn_delete"));
        assertEquals(Boolean.FALSE, list.getVisibleState("btn_deleteredisdata"));
    }

    @Test
    void deleteReleasesTheSelectedLocksAndCancelsTheOperation() {
        ListView list = openList();
        select(list, 0);
        // Row 0 is bill1's lock.
        list.invokeOperation("delete");
        assertEquals("删除成功", list.lastShown("showSuccessNotification"));
        // The list reloads without B-001 and clears its selection, and bill1's g1 cache entry is
        // gone as well.
        assertEquals(List.of("B-002", "7"), shown(list).stream().map(r -> r.getString("objectname")).toList());
        assertTrue(list.getSelectedRows().isEmpty());
        assertFalse(cache().getAll("acct_datalock_tst_lockbill_g1").containsKey(bill1));

        // a table row whose cache lock is gone cannot be released
        cache().remove("acct_datalock_tst_lockbill_g2", bill2);
        // After the first delete, row 0 is bill2's lock, whose cache entry was just removed.
        select(list, 0);
        list.invokeOperation("delete");
        // The failure count comes through the success notification, and the row stays, leaving 2
        // rows.
        assertEquals("共有1条数据删除失败，请稍后重试。", list.lastShown("showSuccessNotification"));
        assertEquals(2, list.getListRows().size());
    }

    @Test
    void deleteWithNothingSelectedIsNotRun() {
        ListView list = openList();
        // With no selection the operation is cancelled before any table row or cache entry is
        // touched.
        assertFalse(list.invokeOperation("delete").isSuccess());
        assertEquals("请选择要执行的数据。", list.lastShown("showTipNotification"));
        assertEquals(3, list.getListRows().size());
        assertEquals(3, ORM.select("bos_datalock", null).size());
        assertTrue(cache().getAll("acct_datalock_tst_lockbill_g1").containsKey(bill1));
    }

    @Test
    void refreshQueriesTheLocksAgain() {
        ListView list = openList();
        select(list, 0);
        // A fourth lock is added after the list opened, and it shows only after the refresh
        // button, which also clears the selection.
        DataMutex.create().require("tst_lockbill", "save", "g1", "999", 7L, "web");
        list.itemClick("toolbarap", "btn_reflesh");
        assertEquals(4, list.getListRows().size());
        assertTrue(list.getSelectedRows().isEmpty());
    }

    @Test
    void cacheLocksAreShownAndDirtyEntriesCleaned() {
        // a lock whose entity and group the netgroup no longer knows is dirty
        cache().put("acct_datalock_gone_g9", "55", "{\"opkey\":\"save\",\"userid\":7,\"lockedTime\":1,\"client\":\"web\"}");
        ListView list = openList();
        // The list switches to cache data, and the page cache then records isRedisData and each
        // row's id mapping.
        list.itemClick("toolbarap", "btn_loadredisdata");

        DynamicObjectCollection rows = shown(list);
        // There are three rows, not four, because the dirty entry is dropped from the list and
        // removed from the cache.
        assertEquals(3, rows.size());
        DynamicObject first = rows.stream().filter(r -> bill1.equals(r.getString("objectid"))).findFirst().get();
        assertEquals("B-001", first.getString("objectname"));
        assertEquals("Ann", first.getString("user.name"));
        assertEquals("保存", first.getString("operationkey"));
        assertTrue(cache().keys("acct_datalock_gone").isEmpty());
        assertEquals("true", list.getPageCache().get("isRedisData"));
        // A mapping entry joins entity, groupId, object id and op key with @@.
        assertTrue(list.getPageCache().get("idDataMapping").contains("tst_lockbill@@groupId@@" + bill1 + "@@save"));
        assertEquals(Boolean.FALSE, list.getVisibleState("btn_delete"));
        assertEquals(Boolean.TRUE, list.getVisibleState("btn_deleteredisdata"));
    }

    @Test
    void deletingCacheLocksForcesTheirRelease() {
        ListView list = openList();
        list.itemClick("toolbarap", "btn_loadredisdata");
        list.itemClick("toolbarap", "btn_deleteredisdata");
        // With nothing selected, the cache delete stops at a tip.
        assertEquals("未选中数据.", list.lastShown("showTipNotification"));

        // Bill2's row is found by objectid among the shown rows and selected by its pk.
        Object pk = shown(list).stream().filter(r -> bill2.equals(r.getString("objectid"))).findFirst().get().getPkValue();
        list.getSelectedRows().add(new ListSelectedRow(pk));
        list.itemClick("toolbarap", "btn_deleteredisdata");
        // The forced release removes bill2's g2 cache entry and its table row.
        assertEquals(2, shown(list).size());
        assertTrue(cache().getAll("acct_datalock_tst_lockbill_g2").isEmpty());
        assertTrue(ORM.select("bos_datalock", null).stream().noneMatch(r -> bill2.equals(r.getString("objectid"))));
    }

    @Test
    void searchingAnObjectByBillNumber() {
        ListView list = openList();
        // Searching objectid by bill number B-002 works together with an entitykey.number
        // condition, both with compare 67, and matches bill2's id.
        list.search(List.of(condition("objectid", "67", "B-002"), condition("entitykey.number", "67", "tst_lockbill")));
        assertEquals(List.of(bill2), shown(list).stream().map(r -> r.getString("objectid")).toList());

        // Without the entity condition, or with it under compare 60, the search throws
        // KDBizException.
        assertThrows(KDBizException.class, () -> list.search(List.of(condition("objectid", "67", "B-002"))));
        assertThrows(KDBizException.class,
                () -> list.search(List.of(condition("objectid", "67", "B-002"), condition("entitykey.number", "60", "tst_lockbill"))));
    }

    @Test
    void doubleClickOpensNothing() {
        ListView list = openList();
        // Double-clicking a row records no showForm.
        list.doubleClickRow(0);
        assertTrue(list.recorded("showForm").isEmpty());
    }
}
