/*
 * Drives the debug management form "bos_debugmanage" as a user would, one scenario per test:
 * clearing caches by kind, showing form and app metadata as JSON, reading app and sessionless
 * caches, evaluating method chains against another open page, comparing table columns with entity
 * fields, and switching which method field is visible. Each test opens a fresh form, sets fields
 * and clicks a button through run, then checks the last message shown, the text of a code editor,
 * or the state of the cache or metadata afterwards.
 */
package kd.bos.form.plugin.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.HostTest;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.bill.BillLayoutSchemeAssignEntity;
import kd.bos.entity.cache.AppCache;
import kd.bos.exception.KDException;
import kd.bos.form.control.CodeEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.datamanager.DataEntityCacheManager;

class ManagePluginTest extends HostTest {
    /** Fills the debug form's fields (name, value, ...) and clicks a button; the text shown in the result editor. */
    static String run(FormView view, String button, Object... values) {
        // Values come in name/value pairs, so run(view, "clearcache", "cachekey", null) sets
        // cachekey to null; an odd count would index past the end of the array.
        for (int i = 0; i < values.length; i += 2) {
            view.getModel().setValue((String) values[i], values[i + 1]);
        }
        // The click comes after every field is set, so the handler sees all of them; fields set by
        // an earlier run keep their values.
        view.click(button);
        return view.<CodeEdit>getControl("rediscache").getText();
    }

    /**
     * Removes all whitespace, including any inside JSON strings, so pretty-printed output can be
     * compared with a one-line literal.
     */
    static String compact(String json) {
        return json.replaceAll("\\s", "");
    }

    @Test
    void cachesAreClearedByKind() {
        FormView view = open("bos_debugmanage");
        // A null key stops the clear with a message instead of throwing.
        run(view, "clearcache", "cachekey", null);
        assertEquals("key is null", view.lastShown("showMessage"));
        run(view, "clearcache", "cachekey", BillLayoutSchemeAssignEntity.class.getName(), "combocache", "type");
        assertEquals("clear cache by type:" + BillLayoutSchemeAssignEntity.class.getName(), view.lastShown("showMessage"));
        // With "number" the removal is recorded under the table name "t_demo_material", not under
        // the form number typed in.
        run(view, "clearcache", "cachekey", "demo_material", "combocache", "number");
        assertEquals(List.of(BillLayoutSchemeAssignEntity.class.getName(), "t_demo_material"), DataEntityCacheManager.getRemoved());

        // assertNotSame compares identity: after "meta" the next lookup builds a new entity type
        // object rather than returning the cached one.
        MainEntityType before = EntityMetadataCache.getDataEntityType("demo_material");
        run(view, "clearcache", "combocache", "meta");
        assertNotSame(before, EntityMetadataCache.getDataEntityType("demo_material"));

        AppCache.get("bos").put("k", "v");
        run(view, "clearcache", "cachekey", "bos", "combocache", "app");
        assertNull(AppCache.get("bos").get("k", String.class));
        // An unknown class name under "type" throws rather than showing a message.
        assertThrows(KDException.class, () -> run(view, "clearcache", "cachekey", "no.Such", "combocache", "type"));
    }

    @Test
    void metadataCachesAreShownAsJson() {
        FormView view = open("bos_debugmanage");
        view.click("getcache");
        // Clicking with both fields empty shows this message.
        assertEquals("表单编码 或 appid is null", view.lastShown("showMessage"));
        run(view, "getcache", "formnumber", "demo_material", "appid", "bos", "methodname", "getFormConfig");
        String local = view.<CodeEdit>getControl("localcache").getText();
        // A newline in the text shows the JSON is pretty-printed.
        assertTrue(local.contains("\n"));
        assertEquals("t_demo_material", JSON.parseObject(local).getJSONObject("demo_material").getString("alias"));
        seed("bos_devportal_bizapp", "id", "app1", "number", "sal");
        // Type "1" switches to app metadata, so formnumber now holds the app number "sal" seeded
        // just above.
        run(view, "getcache", "formnumber", "sal", "type", "1", "appmethodname", "getAppMeta");
        assertEquals("app1", JSON.parseObject(view.<CodeEdit>getControl("localcache").getText()).getJSONObject("sal").getString("id"));
        // Clicking again with no new values reuses the fields above, and the result editor holds
        // the same JSON as localcache.
        assertEquals("app1", JSON.parseObject(run(view, "getcache")).getJSONObject("sal").getString("id"));
    }

    @Test
    void appAndSessionlessCachesAreRead() {
        FormView view = open("bos_debugmanage");
        AppCache.get("bos").put("k1", "v1");
        assertEquals("v1", run(view, "getappcache", "cachetype", "bos", "cacheparam", "k1"));
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(null, null);
        cache.put("ai_command", "s1", "c1");
        cache.put("ai_command", "s2", "c2");
        cache.put("plain", "p");
        // With a type and one key the value comes back as a quoted JSON string.
        assertEquals("\"c1\"", run(view, "getsessionlesscache", "cachetype", "ai_command", "cacheparam", "s1"));
        // cachetype is still "ai_command" from the previous run; comma-separated keys give a JSON
        // object of key to value.
        assertEquals(Map.of("s1", "c1", "s2", "c2"), JSON.parseObject(run(view, "getsessionlesscache", "cacheparam", "s1,s2")));
        // A null param on the "plain" type returns the bare value, unquoted.
        assertEquals("p", run(view, "getsessionlesscache", "cachetype", "plain", "cacheparam", null));
    }

    @Test
    void methodExpressionsProbeAnOpenPage() {
        FormView target = open("cts_apphome");
        FormView view = open("bos_debugmanage");
        // The page id of the form opened first is entered once; the later runs keep it and probe
        // the same page.
        assertEquals("cts_apphome", run(view, "getvalue", "pageid", target.getPageId(), "methods", "getFormShowParameter().getFormId()"));
        assertEquals("cts_apphome", run(view, "getvalue", "methods", "getFormShowParameter().formId"));
        // A fully qualified static call is also evaluated; the test context's user id is 1.
        assertEquals("1", run(view, "getvalue", "methods", "kd.bos.context.RequestContext.get().getUserId()"));
        assertEquals("true", run(view, "getvalue", "methods", "getFormId().equals(getFormShowParameter().getFormId())"));
        // A malformed chain yields empty text, not an exception.
        assertEquals("", run(view, "getvalue", "methods", "getFormId((("));
        assertEquals("apphome", run(view, "getvalue", "methods", "getFormId().substring(4)"));
        // A null result is shown as empty text.
        assertEquals("", run(view, "getvalue", "methods", "getFormShowParameter().getParentPageId()"));
        // An unknown page id throws.
        assertThrows(KDException.class, () -> run(view, "getvalue", "pageid", "gone", "methods", "getPageId()"));
    }

    @Test
    void columnTypesAndBooleanDefaultsAreComparedWithTheDatabase() {
        // Registers demo_material in the meta table so its table can be found; the table created
        // next has fnumber as bigint and two char(1) columns, only one with a default.
        DB.execute(DBRoute.meta, "insert into t_meta_entity (fid, fnumber, ftype) values (?, ?, ?)", new Object[] {"e1", "demo_material", 11});
        DB.execute(DBRoute.meta, "create table \"t_demo_material\" (\"fid\" bigint, \"fnumber\" bigint, \"fname\" varchar(50), \"fenable\" char(1),"
                + " \"fchecked\" char(1) default '0', \"fcreated\" date)");
        FormView view = open("bos_debugmanage");
        // Only fnumber is reported as differing from the entity's field type.
        assertEquals("{\"t_demo_material(demo_material)\":[\"fnumber\"]}", compact(run(view, "cmpfieldtype")));
        // Of the two char(1) columns only fenable, which has no default, is reported; fchecked
        // with default '0' is not.
        assertEquals("{\"t_demo_material(demo_material)\":[\"fenable\"]}", compact(run(view, "booleanisnull")));
    }

    @Test
    void methodFieldFollowsTheType() {
        FormView view = open("bos_debugmanage");
        // methodname shows by default and type "1" swaps it for appmethodname.
        assertTrue(view.getVisibleState("methodname"));
        assertFalse(view.getVisibleState("appmethodname"));
        view.getModel().setValue("type", "1");
        assertTrue(view.getVisibleState("appmethodname"));
        assertFalse(view.getVisibleState("methodname"));
    }
}
