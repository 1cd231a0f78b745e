package kd.bos.form.isvconfig.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Hyperlink;
import kd.bos.mvc.form.FormView;

class IsvImportPluginTest extends HostTest {
    /**
     * The administrator record enables import; onlyAnAdministratorMayImport opens the form without
     * it.
     */
    static FormView openAsAdmin() {
        seed("bos_user", "id", 1L, "name", "admin", "isadmin", true);
        return open("bos_isvimport");
    }

    static void uploadLicence(FormView view, String content) throws Exception {
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl("isv.lic",
                new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), 5000);
        view.<AttachmentPanel>getControl("attachmentpanelap").upload(Map.of("url", url));
    }

    /**
     * The first ISV id stored, or null when the table is empty.
     */
    static String currentIsv() {
        return DB.query(DBRoute.meta, "select FISVID from T_BAS_ISV", rs -> rs.next() ? rs.getString(1) : null);
    }

    @Test
    void newFormShowsTheGuideTheHelpLinkAndTheCurrentIsv() {
        // An ISV already registered is shown read-only on opening.
        DB.execute(DBRoute.meta, "insert into T_BAS_ISV (FISVID) values (?)", new Object[] {"ab12"});
        FormView view = openAsAdmin();
        assertEquals("通过文件验证开发商资质", view.getModel().getValue("textfield4"));
        // File import ("0") is the default, so the code textarea starts disabled.
        assertEquals("0", view.getModel().getValue("radiogroupfield"));
        assertTrue(view.<Hyperlink>getControl("hyperlinkap111").getUrl().endsWith("&productLineId=29&lang=zh-CN"));
        assertEquals("ab12", view.getModel().getValue("textfieldisv1"));
        assertFalse(view.getEnableState("textareafield"));
        assertFalse(view.getEnableState("textfieldisv1"));
    }

    @Test
    void onlyAnAdministratorMayImport() {
        // Without an administrator record, every import control is disabled and the form is
        // view-only.
        FormView user = open("bos_isvimport");
        assertFalse(user.getEnableState("btnok"));
        assertFalse(user.getEnableState("buttonreg"));
        assertFalse(user.getEnableState("attachmentpanelap"));
        assertEquals(OperationStatus.VIEW, user.getFormShowParameter().getStatus());
        assertEquals("right", user.<Button>getControl("btnok").getTips().get(0).getPlace());

        FormView admin = openAsAdmin();
        // Null: the enable state was never set for the administrator, and no tip is added.
        assertNull(admin.getEnableState("btnok"));
        assertTrue(admin.<Button>getControl("btnok").getTips().isEmpty());
    }

    @Test
    void importTypeSwapsThePanelsAndInputs() {
        FormView view = openAsAdmin();
        // Opening records an update for the file panel first.
        assertEquals(Map.of("vi", 63), view.recorded("updateControlMetadata").get(0)[1]);
        assertEquals("flexpanelapfile", view.recorded("updateControlMetadata").get(0)[0]);
        view.getModel().setValue("radiogroupfield", "1");
        assertTrue(view.getEnableState("textareafield"));
        assertFalse(view.getEnableState("attachmentpanelap"));
        // After switching to code, the update at index 2 targets the code panel.
        Object[] shown = view.recorded("updateControlMetadata").get(2);
        assertEquals("flexpanelapcode", shown[0]);
        assertEquals(Map.of("vi", 63), shown[1]);
        view.getModel().setValue("radiogroupfield", "0");
        assertTrue(view.getEnableState("attachmentpanelap"));
        assertEquals("flexpanelapfile", view.recorded("updateControlMetadata").get(4)[0]);
    }

    @Test
    void uploadedLicenceIsKeptForTheImport() throws Exception {
        FormView view = openAsAdmin();
        // The licence text is read from the uploaded file and kept in the page cache for the
        // import.
        uploadLicence(view, "{\"isv\":\"ab12\"}");
        assertEquals("{\"isv\":\"ab12\"}", view.getPageCache().get("isvLicense"));
    }

    @Test
    void theLicenceServiceRefusesEveryLicence() throws Exception {
        // A registered ISV that must survive the refused imports.
        DB.execute(DBRoute.meta, "insert into T_BAS_ISV (FISVID) values (?)", new Object[] {"old1"});
        FormView view = openAsAdmin();
        uploadLicence(view, "{\"isv\":\"ab12\",\"isVid\":\"9\",\"type\":\"1\"}");
        // A file in the expected shape is still refused with the format message.
        view.click("btnok");
        assertEquals("资质文件格式不正确，请重新上传。", view.lastShown("showTipNotification"));

        view.getModel().setValue("radiogroupfield", "1");
        view.getModel().setValue("textareafield", "ABCD-1234");
        view.click("btnok");
        assertEquals("授权码格式不正确，请重新输入。", view.lastShown("showTipNotification"));

        // Neither refusal asks for confirmation, changes the table or returns data on close.
        assertTrue(view.recorded("showConfirm").isEmpty());
        assertEquals("old1", currentIsv());
        assertEquals("old1", view.getModel().getValue("textfieldisv1"));
        view.close();
        assertNull(view.getReturnData());
    }

    @Test
    void importNeedsAFileOrACode() {
        FormView view = openAsAdmin();
        // Pressing OK with nothing uploaded or typed only shows a message, one for each import
        // type.
        view.click("btnok");
        assertEquals("请导入开发商资质文件。", view.lastShown("showMessage"));
        view.getModel().setValue("radiogroupfield", "1");
        view.click("btnok");
        assertEquals("请输入开发商授权码。", view.lastShown("showMessage"));
    }
}
