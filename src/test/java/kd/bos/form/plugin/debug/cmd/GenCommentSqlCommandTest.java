/*
 * These tests check the genCommentSql debug command, which builds column comments for entity
 * tables grouped by database key. storeMaterial registers demo_material as a runtime entity of app
 * bos in cloud c1. typed only builds the command, so argument checks show up in the constructor,
 * and exec produces the output. Mode -comment returns JSON of tables per database key; -sql2file
 * returns the comment SQL and also stores it in the temporary file cache for download.
 */
package kd.bos.form.plugin.debug.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.HostTest;
import kd.bos.cache.CacheFactory;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.form.FormMetadataCache;

class GenCommentSqlCommandTest extends HostTest {
    static final String NL = System.lineSeparator();

    /** The demo material's entity at runtime in app bos of cloud c1. */
    static void storeMaterial() {
        DB.execute(DBRoute.meta, "insert into t_meta_entity (fid, fnumber, ftype, fdata) values (?, ?, ?, ?)",
                new Object[] {"e1", "demo_material", 11, JSON.toJSONString(FormMetadataCache.readMeta("demo_material"))});
        DB.execute(DBRoute.meta, "insert into t_meta_entitydesign (fid, fbizappid, fnumber) values (?, ?, ?)", new Object[] {"e1", "a1", "demo_material"});
        DB.execute(DBRoute.meta, "insert into t_meta_appruntime (fid, fappid, fcloudid) values (?, ?, ?)", new Object[] {"a1", "bos", "c1"});
    }

    static GenCommentSqlCommand typed(String line) {
        return new GenCommentSqlCommand(new DebugCommandContext(), line.split(" "));
    }

    /**
     * Per database key: a header, a use line and a table count, here 2 (t_demo_material and
     * t_demo_material_a), then one COMMENT ON COLUMN per field with its metadata name.
     */
    static final String SQL = "---------------- kd ----------------" + NL + "use kd;" + NL + "-- DBKey = kd table count:2" + NL
            + "COMMENT ON COLUMN t_demo_material.fid is 'id';" + NL + "COMMENT ON COLUMN t_demo_material.fnumber is '编码';" + NL
            + "COMMENT ON COLUMN t_demo_material.fname is '名称';" + NL + "COMMENT ON COLUMN t_demo_material.fremark is '备注';" + NL
            + "COMMENT ON COLUMN t_demo_material.fenable is '启用';" + NL + "COMMENT ON COLUMN t_demo_material.fchecked is '已检';" + NL
            + "COMMENT ON COLUMN t_demo_material.fcreated is '创建时间';" + NL + "COMMENT ON COLUMN t_demo_material_a.fextra is '扩展';" + NL;

    @Test
    void commentsOfTheEntitysTablesByDatabase() {
        storeMaterial();
        // The arguments are database type, row window start 0 and end 10; the result maps database
        // key kd to an array of tables.
        JSONObject tables = JSON.parseObject(typed("genCommentSql -comment PostgreSQL 0 10").exec());
        JSONObject main = tables.getJSONArray("kd").getJSONObject(0);
        assertEquals("t_demo_material", main.getString("tableName"));
        assertEquals("物料", main.getString("tableComment"));
        assertEquals(List.of("fid", "fnumber", "fname", "fremark", "fenable", "fchecked", "fcreated"), main.getJSONArray("fieldNames").toJavaList(String.class));
        // The second table of the same entity is t_demo_material_a.
        assertEquals("t_demo_material_a", tables.getJSONArray("kd").getJSONObject(1).getString("tableName"));
    }

    @Test
    void commentSqlIsReturnedAndOfferedAsAFile() throws Exception {
        storeMaterial();
        // The last argument is a JSON object that lists demo_material as the form to take.
        GenCommentSqlCommand command = typed("genCommentSql -sql2file PostgreSQL 0 10 {\"\":[\"demo_material\"]}");
        assertEquals(SQL, command.exec());
        // Out type "file" means the text is also offered for download.
        assertEquals("file", command.getOutType());
        // The first download URL is a key into the temporary file cache, and its UTF-8 content
        // equals the returned SQL.
        try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(command.getDownLoadUrls().get(0))) {
            assertEquals(SQL, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The file name carries the database key kd.
        assertTrue(command.getDownLoadUrls().get(0).contains("kd_"));
    }

    @Test
    void appsFormsAndTheRowWindowChooseTheEntities() {
        storeMaterial();
        // App fi matches no entity, so the JSON is empty.
        assertEquals("{}", typed("genCommentSql -comment PostgreSQL 0 10 [\"fi\"]").exec());
        // Start 1 skips the only entity row, so the window is empty.
        assertEquals("{}", typed("genCommentSql -comment PostgreSQL 1 10").exec());
        // A form list naming only "other" matches nothing.
        assertEquals("{}", typed("genCommentSql -comment PostgreSQL 0 10 {\"\":[\"other\"]}").exec());
        // End 1 still takes the single entity, and both of its tables are listed.
        assertEquals(2, JSON.parseObject(typed("genCommentSql -comment PostgreSQL 0 1 [\"bos\"]").exec()).getJSONArray("kd").size());
    }

    @Test
    void helpAndBadArguments() {
        assertTrue(typed("genCommentSql ?").exec().startsWith("::genCommentSql -comment dbtype start end specifyform"));
        // The requested type must match the database type, here PostgreSQL, otherwise the
        // constructor throws with this message.
        KDException e = assertThrows(KDException.class, () -> typed("genCommentSql -sql MySQL 0 10"));
        assertEquals("请求类型MySQL与数据库类型PostgreSQL不匹配。", e.getMessage());
        // An unknown mode and a missing window end also throw.
        assertThrows(KDException.class, () -> typed("genCommentSql -xml PostgreSQL 0 10"));
        assertThrows(KDException.class, () -> typed("genCommentSql -sql PostgreSQL 0"));
    }
}
