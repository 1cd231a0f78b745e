/*
 * These tests check the glangddl debug command. The command reads an entity's stored metadata and
 * returns SQL text: ALTER statements for general language columns the table lacks, and updates
 * that copy each field's value from the table's _l rows. storeMaterial stores demo_material's
 * metadata under app bos and creates its table with chosen columns, so which columns already exist
 * decides the output. typed runs one command line, and each test compares the whole returned text,
 * including line separators.
 */
package kd.bos.form.plugin.debug.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.HostTest;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.form.FormMetadataCache;

class GLangDDLCommandTest extends HostTest {
    /**
     * Expected outputs join lines with the platform separator, so they must be built with it.
     */
    static final String NL = System.lineSeparator();

    /** The demo material's entity stored as design metadata of app bos, and its table with the given columns. */
    static void storeMaterial(String columns) {
        // The metadata read from FormMetadataCache is stored as JSON under id e1.
        DB.execute(DBRoute.meta, "insert into t_meta_entity (fid, fnumber, ftype, fdata) values (?, ?, ?, ?)",
                new Object[] {"e1", "demo_material", 11, JSON.toJSONString(FormMetadataCache.readMeta("demo_material"))});
        // These two rows link entity e1 to app a1, numbered bos, which is the app that -oa bos
        // selects.
        DB.execute(DBRoute.meta, "insert into t_meta_formdesign (fid, fbizappid) values (?, ?)", new Object[] {"e1", "a1"});
        DB.execute(DBRoute.meta, "insert into t_meta_bizapp (fid, fnumber) values (?, ?)", new Object[] {"a1", "bos"});
        // Only the columns passed in exist, so tests choose which general language columns are
        // missing.
        DB.execute(DBRoute.meta, "create table t_demo_material (" + columns + ")");
    }

    static String typed(String line) {
        // Arguments are split on single spaces, so no argument can contain a space.
        return new GLangDDLCommand(new DebugCommandContext(), line.split(" ")).exec();
    }

    /**
     * The expected copy of fname from the zh-CN rows of t_demo_material_l, only for rows that have
     * such a match.
     */
    static final String COPY_NAME = "update t_demo_material a set fname = (select fname from t_demo_material_l where fid= a.fid and flocaleid = 'zh-CN')"
            + " where exists (select 1 from t_demo_material_l where fid = a.fid and flocaleid = 'zh-CN');";

    @Test
    void tableGetsItsMissingGeneralLanguageColumnsAndTheirCopy() {
        // fname is missing and fremark exists.
        storeMaterial("fid bigint, fnumber varchar(50), fremark varchar(50)");
        // The missing fname gets an ALTER (NVARCHAR(80), default ' ', not null) and then its copy.
        // The existing fremark gets only the skip note and its copy.
        assertEquals("ALTER TABLE t_demo_material ADD (fname NVARCHAR(80) DEFAULT ' ' NOT NULL );" + NL + COPY_NAME + NL
                + "-- table 't_demo_material' not exists. Or field 'fremark' of table 't_demo_material' already exists." + NL
                + "update t_demo_material a set fremark = (select fremark from t_demo_material_l where fid= a.fid and flocaleid = 'zh-CN')"
                + " where exists (select 1 from t_demo_material_l where fid = a.fid and flocaleid = 'zh-CN');" + NL,
                typed("glangddl -t t_demo_material"));
    }

    @Test
    void openingAnAppsGeneralLanguageTakesOnlyItsGeneralLanguageFieldsInMySqlForm() {
        storeMaterial("fid bigint, fname varchar(80)");
        // In MySQL form the copy is a join update that fills only fname values that are null or a
        // single blank.
        assertEquals("-- table 't_demo_material' not exists. Or field 'fname' of table 't_demo_material' already exists." + NL
                + "update t_demo_material A inner join t_demo_material_l B on A.fid=B.fid and B.FLOCALEID = 'zh_CN'"
                + " set A.fname = B.fname where A.fname is null OR A.fname = ' ';" + NL, typed("glangddl -oa bos mysql"));
        // App fi stores no entities, so the output is empty.
        assertEquals("", typed("glangddl -oa fi"));
        // The window db:1 to db:1 takes the material in default form, while db:2 to db:3 yields
        // nothing.
        assertEquals("-- table 't_demo_material' not exists. Or field 'fname' of table 't_demo_material' already exists." + NL + COPY_NAME + NL,
                typed("glangddl -oall db:1 db:1"));
        assertEquals("", typed("glangddl -oall db:2 db:3"));
    }

    @Test
    void aFieldWindowCountsTheFieldsBeforeItsStart() {
        storeMaterial("fid bigint, fnumber varchar(50), fremark varchar(50)");
        // With the window 2 to 3 only fremark is handled, headed by a DBKey line counting one
        // table.
        assertEquals("-- table 't_demo_material' not exists. Or field 'fremark' of table 't_demo_material' already exists." + NL
                + "---- use DBKey = sys table count:1" + NL + COPY_NAME.replace("fname", "fremark") + NL, typed("glangddl -all 2 3"));
    }

    @Test
    void helpAndBadArguments() {
        // Help returns a JSON array whose first entry is the usage line.
        assertTrue(JSON.parseArray(typed("glangddl ?")).getString(0).startsWith("glangddl -t table"));
        // A missing table name or window end throws KDException.
        assertThrows(KDException.class, () -> typed("glangddl -t"));
        assertThrows(KDException.class, () -> typed("glangddl -all 1"));
    }
}
