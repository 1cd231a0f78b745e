/*
 * Tests the static helpers of TreeListBizApps on apps deployed through AppMetaServiceHelper and on
 * seeded records. The delete check finds where a page or script is used and, if it is used
 * anywhere, shows a modal tip form listing the uses. File helpers delete export folders in the
 * working directory or deploy metadata files by extension. Other helpers build a version-control
 * session key, check ownership and page permission, write logs, list, page and tree-order clouds
 * and apps, and generate unique app numbers. Deleter runs the file deletions in a child JVM with a
 * chosen working directory.
 */
package kd.bos.form.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.HostTest;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ISVInfo;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.isv.ISVService;
import kd.bos.log.api.AppLogInfo;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.runmode.RunModeServiceHelper;

class TreeListBizAppsTest extends HostTest {
    /** Runs the file deletions in a process of its own, whose working directory is the one the test gives. */
    public static class Deleter {
        /**
         * args[0] picks the helper, deleteFiles for that exact word and deleteFile for anything
         * else; args[1] is the path handed to it.
         */
        public static void main(String[] args) {
            if ("deleteFiles".equals(args[0])) {
                TreeListBizApps.deleteFiles(args[1]);
            } else {
                TreeListBizApps.deleteFile(args[1]);
            }
        }
    }

    private static void app(String json) {
        AppMetaServiceHelper.deployAppMetadata(json);
    }

    /**
     * Builds the smallest deploy metadata XML these tests use, carrying only id, number and master
     * id.
     */
    private static String dym(String id, String number, String masterId) {
        return "<DeployMetadata><Id>" + id + "</Id><Number>" + number + "</Number><MasterId>" + masterId + "</MasterId></DeployMetadata>";
    }

    /** A form f1 ("demo_bill") extended by f2, with a layout f3; a menu of app sal opens it and app crm starts on it. */
    private static void referencedPage() {
        MetadataDao.deployMetadata(dym("f1", "demo_bill", "f1"));
        seed("bos_formmeta", "id", "f1", "number", "demo_bill", "name", new LocaleString("演示单"), "basedatafield_id", "f1");
        // f2 inherits from f1 through inheritpath and masterid, and is reported below as an
        // extension use of f1.
        DynamicObject extension = seed("bos_formmeta", "id", "f2", "number", "demo_bill_ext", "name", new LocaleString("演示单扩展"),
                "inheritpath", "f1", "masterid", "f1");
        extension.set("basedatafield_id", "f2");
        kd.bos.orm.ORM.save(extension);
        // f3 points at f1 through basedatafield_id with model type BillFormModel, and is reported
        // as a layout use.
        seed("bos_formmeta", "id", "f3", "number", "demo_layout", "name", new LocaleString("布局"), "basedatafield_id", "f1", "modeltype", "BillFormModel");
        app("{\"id\":\"app1\",\"number\":\"sal\",\"name\":\"销售\",\"funcpackets\":[{\"id\":\"u1\",\"name\":\"订单管理\"}],"
                + "\"appmenus\":[{\"id\":\"m1\",\"number\":\"m_demo\",\"name\":\"演示菜单\",\"formid\":\"f1\"}]}");
        app("{\"id\":\"app2\",\"number\":\"crm\",\"name\":\"客户\",\"mainformid\":\"f1\"}");
        // Binding f2 and f3 to functional unit u1 of app1 gives their use rows the bizunitname of
        // u1.
        seed("bos_devportal_unitrelform", "bizapp_id", "app1", "bizunit", "u1", "form_id", "f2");
        seed("bos_devportal_unitrelform", "bizapp_id", "app1", "bizunit", "u1", "form_id", "f3");
        DB.execute(DBRoute.basedata, "INSERT INTO T_META_MENURUNTIME (FAPPID, FFORMID) VALUES (?, ?)", new Object[] {"sal", "demo_bill"});
    }

    @Test
    void aPageInUseIsNotDeletableAndItsUsesAreShown() {
        referencedPage();
        FormView view = open("bos_gridoptiontpl");
        // Checked from another app (app9), f1 is refused because of the four uses below, and a
        // modal bos_devp_delresourcetip form carries the message and the uses as a JSON array.
        assertFalse(TreeListBizApps.checkDeleteResource("f1", "app9", view, "page", "deletepage"));
        FormShowParameter tip = (FormShowParameter) view.lastShown("showForm");
        assertEquals("bos_devp_delresourcetip", tip.getFormId());
        assertEquals(ShowType.Modal, tip.getOpenStyle().getShowType());
        assertEquals("\"演示单\"页面已被使用，不能被删除。", tip.getCustomParam("message"));
        List<String> uses = JSON.parseArray((String) tip.getCustomParam("useresource"), JSONObject.class).stream()
                .map(u -> u.getString("number") + ":" + u.getString("usetype") + ":" + u.getString("bizunitname")).collect(Collectors.toList());
        // Each use is rendered as number:usetype:bizunitname; the menu reference and crm's home
        // page reference have no unit, so their last part is empty.
        assertEquals(List.of("demo_bill_ext:扩展:订单管理", "demo_layout:布局:订单管理", "m_demo:应用菜单引用:", "crm:应用首页引用:"), uses);
        // Deleting crm, whose main form is f1, is refused as well, yet the tip count stays at one,
        // so this refusal shows no second form.
        assertFalse(TreeListBizApps.checkDeleteResource("f1", "app2", view, "page", "deleteapp"));
        assertEquals(1, view.recorded("showForm").size());
    }

    @Test
    void unusedResourcesAreDeletable() {
        referencedPage();
        seed("bos_formmeta", "id", "f9", "number", "free_bill");
        FormView view = open("bos_gridoptiontpl");
        // An unused page, an unknown id, an unreferenced script and a unit test are all deletable;
        // an empty id and an unknown resource type are not, and none of these calls shows a tip.
        assertTrue(TreeListBizApps.checkDeleteResource("f9", null, view, "page", "deletepage"));
        assertTrue(TreeListBizApps.checkDeleteResource("nothing", null, view, "page", "deletepage"));
        assertTrue(TreeListBizApps.checkDeleteResource("s9", null, view, "script", "deletepage"));
        assertTrue(TreeListBizApps.checkDeleteResource("t1", null, view, "unittest", "deletepage"));
        assertFalse(TreeListBizApps.checkDeleteResource("", null, view, "page", "deletepage"));
        assertFalse(TreeListBizApps.checkDeleteResource("x", null, view, "other", "deleteapp"));
        assertNull(view.lastShown("showForm"));
    }

    @Test
    void aScriptRegisteredOnAPageIsNotDeletable() {
        referencedPage();
        // The page-script registration links script s1 to the extension page f2.
        seed("bos_devp_pagerelscript", "scriptid", "s1", "pageid", "f2");
        assertTrue(TreeListBizApps.isScriptBeReferenced("s1"));
        FormView view = open("bos_gridoptiontpl");
        assertFalse(TreeListBizApps.checkDeleteResource("s1", null, view, "script", "deletescript"));
        FormShowParameter tip = (FormShowParameter) view.lastShown("showForm");
        assertEquals("该脚本已被使用，不能被删除。", tip.getCustomParam("message"));
        JSONObject use = JSON.parseArray((String) tip.getCustomParam("useresource"), JSONObject.class).get(0);
        // The use row names the app, the functional unit and the page number of f2.
        assertEquals("销售/订单管理/demo_bill_ext", use.getString("bizappname") + "/" + use.getString("bizunitname") + "/" + use.getString("number"));
    }

    @Test
    void theFileDeletionsWorkInTheWorkingDirectoryWhateverPathTheyAreGiven(@TempDir Path dir) throws Exception {
        // Four folders, each holding sub/a.txt; deleteFiles is expected to remove the first three,
        // and keep must survive it.
        for (String d : new String[] {"dbschema", "metadata", "preinsdata", "keep"}) {
            Files.createDirectories(dir.resolve(d).resolve("sub"));
            Files.writeString(dir.resolve(d).resolve("sub").resolve("a.txt"), "x");
        }
        // The path argument points elsewhere, yet the folders removed are those in the child
        // process's working directory.
        run(dir, "deleteFiles", "/elsewhere/export");
        assertFalse(Files.exists(dir.resolve("dbschema")) || Files.exists(dir.resolve("metadata")) || Files.exists(dir.resolve("preinsdata")));
        assertTrue(Files.exists(dir.resolve("keep/sub/a.txt")));
        // deleteFile with /elsewhere/keep removes the folder keep, with its contents, from the
        // working directory.
        run(dir, "deleteFile", "/elsewhere/keep");
        assertFalse(Files.exists(dir.resolve("keep")));
    }

    /**
     * A running JVM cannot change its own working directory, so each deletion runs in a new java
     * process on the same class path, with dir as its directory and inherited output; exit code 0
     * means main ended without an uncaught exception.
     */
    private static void run(Path dir, String what, String path) throws Exception {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), Deleter.class.getName(), what, path)
                .directory(dir.toFile()).inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    @Test
    void metadataFilesAreDeployedByTheirKind(@TempDir Path dir) throws Exception {
        // For base name abc under /w, the paths are the .dym file and its .dymx files for zh_CN,
        // en, en_US and zh_TW, in that order, all under /w/metadata.
        assertEquals(List.of("/w/metadata/abc.dym", "/w/metadata/abc.zh_CN.dymx", "/w/metadata/abc.en.dymx", "/w/metadata/abc.en_US.dymx",
                "/w/metadata/abc.zh_TW.dymx"), TreeListBizApps.getFilePaths("abc", "/w"));
        Files.writeString(dir.resolve("f1.dym"), dym("f1", "demo_bill", "f1"), StandardCharsets.UTF_8);
        Files.writeString(dir.resolve("f1.en_US.dymx"), "<DeployMetadata><Id>f1</Id><Multilanguage>true</Multilanguage><Lang>en_US</Lang>"
                + "<Name>Demo</Name></DeployMetadata>", StandardCharsets.UTF_8);
        Files.writeString(dir.resolve("readme.txt"), "not metadata", StandardCharsets.UTF_8);
        JSONObject msg = new JSONObject();
        // Deploying the folder leaves msg empty and makes f1 readable as design and runtime
        // metadata, with the en_US .dymx adding the English name Demo.
        TreeListBizApps.getMetadataContent(dir.toFile(), msg);
        assertTrue(msg.isEmpty());
        assertEquals("demo_bill", MetadataDao.readMeta("f1", MetaCategory.Form).getKey());
        assertEquals("Demo", MetadataDao.readMeta("f1", MetaCategory.Form).getName().getItem("en_US"));
        assertEquals("demo_bill", MetadataDao.readRuntimeMeta("f1", MetaCategory.Form).getKey());

        File script = dir.resolve("s.ks").toFile();
        Files.writeString(script.toPath(), "var a = 1;", StandardCharsets.UTF_8);
        TreeListBizApps.getMetadataContent(script);
        // The script is deployed as its text followed by the platform line separator.
        assertEquals(List.of("var a = 1;" + System.lineSeparator()), MetadataDao.getDeployed("script"));
        File appFile = dir.resolve("crm.app").toFile();
        Files.writeString(appFile.toPath(), "{\"id\":\"app2\",\"number\":\"crm\",\"name\":\"客户\"}", StandardCharsets.UTF_8);
        // An .app file deploys the app it describes, so crm can be loaded from the cache by its
        // id.
        TreeListBizApps.getMetadataContent(appFile);
        assertEquals("crm", AppMetaServiceHelper.loadAppMetadataFromCacheById("app2", false).getAppElement().getNumber());
        TreeListBizApps.getMetadataContent(dir.resolve("readme.txt").toFile());
        // With one script deployed, the count leaves two metadata deployments, matching the two f1
        // files.
        assertEquals(3, MetadataDao.getDeployed("metadata").size() + MetadataDao.getDeployed("script").size());
    }

    @Test
    void theSessionKeyIsTheServerPartOfTheUrlWithTheUuidAndUser() {
        // Only the scheme, host and port are kept from the URL; a URL with no path is kept whole,
        // and both keys end in the same suffix for user u1.
        assertEquals("https://svn.example.com:8443u11", TreeListBizApps.getSessionKey("https://svn.example.com:8443/repos/trunk", "u1"));
        assertEquals("svn://svn.example.comu11", TreeListBizApps.getSessionKey("svn://svn.example.com", "u1"));
    }

    @Test
    void ownershipPermissionAndLogFollowTheCurrentDeveloperAndUser() {
        ISVInfo isv = new ISVInfo();
        isv.setId("abc");
        ISVService.save(isv);
        app("{\"id\":\"app1\",\"number\":\"devportal\",\"name\":\"开发平台\",\"isv\":\"abc\"}");
        app("{\"id\":\"app2\",\"number\":\"crm\",\"name\":\"客户\",\"isv\":\"" + TreeListBizApps.ORITENENTISV + "\"}");
        seed("bos_devportal_bizcloud", "id", "c1", "number", "c1", "isv", "abc");
        // The current developer is taken to be ISV abc: app1 of abc belongs to it, while app2 of
        // ORITENENTISV and a blank id do not, and the two-argument form accepts app2 when that ISV
        // is passed explicitly.
        assertTrue(TreeListBizApps.checkResourceBelongsToCurDeveloper("app1"));
        assertFalse(TreeListBizApps.checkResourceBelongsToCurDeveloper("app2"));
        assertFalse(TreeListBizApps.checkResourceBelongsToCurDeveloper(" "));
        assertTrue(TreeListBizApps.checkResourceBelongsToCurDeveloper("app2", TreeListBizApps.ORITENENTISV));
        assertTrue(TreeListBizApps.checkCloudResourceBelongsToCurDeveloper("c1"));
        // The number is lowercased, gets the abc_ prefix unless it already starts with it in any
        // case, and ends in _ext, so Sal_Order and ABC_sal_order both give abc_sal_order_ext.
        assertEquals("abc_sal_order_ext", TreeListBizApps.autoExtendedNumber("Sal_Order"));
        assertEquals("abc_sal_order_ext", TreeListBizApps.autoExtendedNumber("ABC_sal_order"));

        seed("bos_user", "id", 1L, "name", "admin", "isadmin", true);
        // User 1 is seeded as an administrator and may view the page; after switching the request
        // to user 2, which has no record, the view permission is refused.
        assertTrue(TreeListBizApps.checkPagePermission("demo_bill", "view"));
        kd.bos.context.RequestContext.get().setUserId("2");
        assertFalse(TreeListBizApps.checkPagePermission("demo_bill", "view"));

        TreeListBizApps.addLog("f1", "删除", "删除页面");
        AppLogInfo log = LogServiceHelper.getLogs().get(0);
        // The log entry is filed under app1, the devportal app, with the resource id, the
        // operation name and the current user 2.
        assertEquals("app1/f1/删除/2", log.getBizAppID() + "/" + log.getBizObjID() + "/" + log.getOpName() + "/" + log.getUserID());
    }

    /** Clouds c1 (sequence 2) and c2 (sequence 1); apps of both, one invisible, the workbench, one extended by a deployed extension. */
    private static void apps() {
        // c2 has the lower sequence, so its apps and tree node come first.
        seed("bos_devportal_bizcloud", "id", "c1", "number", "c1", "name", "财务云", "sequence", 2);
        seed("bos_devportal_bizcloud", "id", "c2", "number", "c2", "name", "供应链云", "sequence", 1);
        app("{\"id\":\"a1\",\"number\":\"gl\",\"name\":\"总账\",\"bizcloud\":\"c1\",\"visible\":true,\"deploystatus\":\"2\",\"type\":\"1\","
                + "\"appmenus\":[{\"id\":\"m1\",\"name\":\"凭证\"}],\"funcpackets\":[{\"id\":\"u1\",\"name\":\"凭证处理\"}]}");
        app("{\"id\":\"a2\",\"number\":\"sm\",\"name\":\"销售\",\"bizcloud\":\"c2\",\"visible\":true,\"deploystatus\":\"2\",\"type\":\"1\"}");
        app("{\"id\":\"a3\",\"number\":\"hide\",\"name\":\"隐藏\",\"bizcloud\":\"c2\",\"visible\":false,\"deploystatus\":\"2\",\"type\":\"1\"}");
        app("{\"id\":\"a4\",\"number\":\"portal\",\"name\":\"工作台\",\"bizcloud\":\"c2\",\"visible\":true,\"deploystatus\":\"2\",\"type\":\"1\"}");
        app("{\"id\":\"a5\",\"number\":\"ar\",\"name\":\"应收\",\"bizcloud\":\"c1\",\"visible\":false,\"deploystatus\":\"2\",\"type\":\"1\"}");
        // a6 is a type 2 extension whose masterid is a5, and it has no deploy status.
        app("{\"id\":\"a6\",\"number\":\"ar_ext\",\"name\":\"应收扩展\",\"bizcloud\":\"c1\",\"masterid\":\"a5\",\"visible\":false,\"type\":\"2\"}");
    }

    private static List<String> names(List<DynamicObject> apps) {
        return apps.stream().map(a -> a.getString("name")).collect(Collectors.toList());
    }

    @Test
    void runtimeAppsAreVisibleNotBlacklistedAndOrderedByCloud() {
        apps();
        // Runtime apps come cloud by cloud in sequence order: sm of c2, then gl and ar of c1; hide
        // and the portal workbench are left out, and ar is listed although a5 is marked invisible.
        assertEquals(List.of("销售", "总账", "应收"), names(TreeListBizApps.getApps(null, true)));
        // The four-argument overload with both flags false returns all six apps.
        assertEquals(6, TreeListBizApps.getApps(null, "number asc", true, false).size());
        RunModeServiceHelper.getAppBlacklist().put("a2", "sm");
        RunModeServiceHelper.getCloudBlacklist().put("c1", "财务云");
        // Blacklisting app a2 and cloud c1 removes sm and every app of c1, leaving none.
        assertEquals(List.of(), names(TreeListBizApps.getApps(null, true)));
    }

    @Test
    void theTreeHasCloudsAppsAndMenusOrUnits() {
        apps();
        TreeNode tree = TreeListBizApps.getSubsysTree(null, null, null, "menu", true);
        assertEquals(List.of("供应链云", "财务云"), tree.getChildren().stream().map(TreeNode::getText).collect(Collectors.toList()));
        // With the menu type, app a1's menu m1 hangs under the node of a1.
        assertEquals("凭证", tree.getTreeNode("m1").getText());
        assertEquals("a1", tree.getTreeNode("m1").getParentid());
        // With the func type and clouds limited to c1, the functional unit u1 becomes a node
        // instead.
        assertEquals("凭证处理", TreeListBizApps.getSubsysTree(new String[] {"c1"}, null, null, "func", false).getTreeNode("u1").getText());
        assertEquals(2, TreeListBizApps.getCloudSubsysTree(null, null).getChildren().size());
        // Limiting the cloud tree to c2 leaves c1 out.
        assertNull(TreeListBizApps.getCloudSubsysTree(new String[] {"c2"}, null).getTreeNode("c1"));
    }

    @Test
    void appAndFormListsArePaged() {
        apps();
        Map<String, Object> page = TreeListBizApps.getAppListInfo(null, null, false, "number asc", 1, 2);
        // datacount counts all six apps, while data holds a single page of two.
        assertEquals(6, page.get("datacount"));
        assertEquals(List.of("销售", "应收"), names((List<DynamicObject>) page.get("data")));
        assertTrue(TreeListBizApps.getRuntimeAppListInfo(new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("number", "=", "none")}, null, null, 0, 5).isEmpty());
        seed("bos_formmeta", "id", "f1", "number", "bos_basetreetpl", "name", new LocaleString("旧名"), "type", "1");
        seed("bos_formmeta", "id", "f2", "number", "b_ext", "masterid", "f1", "type", "2");
        seed("bos_formmeta", "id", "f3", "number", "c_bill", "type", "1");
        // The extension f2 is not counted among the runtime forms, and the name returned for f1 is
        // not the seeded one.
        Map<String, Object> forms = TreeListBizApps.getRuntimeFormListInfo(null, null, "number asc", 0, 1);
        assertEquals(2, forms.get("datacount"));
        assertEquals("树形基础资料", ((List<DynamicObject>) forms.get("data")).get(0).getString("name"));
    }

    @Test
    void aNewAppNumberIsUniqueInItsCloudAndAtMost25Characters() {
        seed("bos_devportal_bizcloud", "id", "c1", "number", "c1");
        seed("bos_devportal_bizcloud", "id", "c2", "number", "c2");
        seed("bos_devportal_bizapp", "id", "x1", "number", "sales", "bizcloud_id", "c1");
        seed("bos_devportal_bizapp", "id", "x2", "number", "sales1", "bizcloud_id", "c1");
        // sales and sales1 already exist in c1, so the next free number there is sales2; in c2 the
        // name is free and is kept as given.
        assertEquals("sales2", TreeListBizApps.autoAppNumber("c1", "sales", "_t"));
        assertEquals("sales", TreeListBizApps.autoAppNumber("c2", "sales", "_t"));
        String longName = "abcdefghijklmnopqrstuvwxyz1234";
        // The 30-character name is cut to 23 characters and gets the suffix _t, giving 25; once
        // that is taken, the counter 1 follows the suffix and the name is cut to 22, so the total
        // stays 25.
        assertEquals("abcdefghijklmnopqrstuvw_t", TreeListBizApps.autoAppNumber("c1", longName, "_t"));
        seed("bos_devportal_bizapp", "id", "x3", "number", "abcdefghijklmnopqrstuvw_t", "bizcloud_id", "c1");
        assertEquals("abcdefghijklmnopqrstuv_t1", TreeListBizApps.autoAppNumber("c1", longName, "_t"));
    }
}
