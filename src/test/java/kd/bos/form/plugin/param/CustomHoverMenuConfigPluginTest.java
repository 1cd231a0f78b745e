/*
 * Checks the hover menu editor, which is reached from the parameter form's summary field. The
 * stored menu JSON is split by level: level 1 items go to entryentity1 and all others to
 * entryentity2 as level 2. On OK the editor checks required fields, unique event numbers for rows
 * with fire way "1", and a 2000-character total. It then returns both levels as a list of maps and
 * closes. The icon picker writes its result back to the focused row. The icon link event opens the
 * picture resource list in a new window from the parameter page.
 */
package kd.bos.form.plugin.param;

import static kd.bos.form.plugin.param.CustomHoverMenuParamPluginTest.MENU;
import static kd.bos.form.plugin.param.CustomHoverMenuParamPluginTest.editorOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

class CustomHoverMenuConfigPluginTest extends HostTest {
    /**
     * Seeds the stored menu on the parameter record and opens the editor through the parameter
     * form's summary click, so the editor receives that menu.
     */
    static FormView editor(String menu) {
        seed("bos_customhovermenuparam", "customhovermenudetail", menu);
        return editorOf(open("bos_customhovermenuparam"));
    }

    /** A level 1 row with header, icon, fire way and event number. */
    static void level1(IDataModel model, String header, String fireway, String eventNumber) {
        // Every value uses the returned row index, so values land on the new row whatever row has
        // focus.
        int row = model.createNewEntryRow("entryentity1");
        model.setValue("mulilangheader1", new LocaleString(header), row);
        model.setValue("header1", header, row);
        model.setValue("icon1", "i", row);
        model.setValue("fireway", fireway, row);
        model.setValue("eventnumber", eventNumber, row);
    }

    @Test
    void menuIsSplitByLevelIntoTheTwoEntries() {
        // The second item has no level yet lands in entryentity2 as level 2; the first item has no
        // fire way yet reads back as "0".
        FormView editor = editor("[{\"header\":\"帮助\",\"icon\":\"i1\",\"link\":\"l1\",\"isShow\":true,\"level\":1,\"eventnumber\":\"e1\"},"
                + "{\"header\":\"kf\",\"mulilangheader\":{\"zh_CN\":\"客服\"},\"content\":\"c\",\"icon\":\"i2\"}]");
        DynamicObject one = editor.getModel().getEntryEntity("entryentity1").get(0);
        assertEquals("帮助", one.get("header1"));
        assertEquals("帮助", one.getLocaleString("mulilangheader1").getLocaleValue());
        assertEquals("i1", one.get("icon1"));
        assertEquals("l1", one.get("link1"));
        assertEquals("0", one.get("fireway"));
        assertEquals("e1", one.get("eventnumber"));
        assertEquals(true, one.get("isShow1"));
        assertEquals(1, one.get("level1"));
        List<DynamicObject> two = editor.getModel().getEntryEntity("entryentity2");
        assertEquals(1, two.size());
        assertEquals("客服", two.get(0).getLocaleString("mulilangheader2").getLocaleValue());
        assertEquals("c", two.get(0).getLocaleString("mulilangcontent2").getLocaleValue());
        assertEquals(2, two.get(0).get("level2"));
    }

    @Test
    void okReturnsBothLevelsAndCloses() {
        FormView editor = editor(MENU);
        editor.click("btnok");
        assertTrue(editor.isClosed());
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> menu = (List<Map<String, Object>>) editor.getReturnData();
        assertEquals(2, menu.size());
        assertEquals("帮助", menu.get(0).get("header"));
        assertEquals(1, menu.get(0).get("level"));
        assertEquals("c", menu.get(1).get("content").toString());
        assertEquals(2, menu.get(1).get("level"));
    }

    @Test
    void missingRequiredValuesKeepTheEditorOpen() {
        FormView editor = editor(MENU);
        // In MENU, row 0 of entryentity2 is the level 2 item; blanking its required icon blocks
        // OK.
        editor.getModel().setValue("icon2", "", 0);
        editor.click("btnok");
        assertEquals("请填写必录项", editor.lastShown("showErrorNotification"));
        assertFalse(editor.isClosed());
    }

    @Test
    void clickFireWayNeedsUniqueEventNumbers() {
        FormView editor = editor("[]");
        // Fire way "1" with an empty event number is rejected, and the tip counts rows from 1.
        level1(editor.getModel(), "a", "1", "");
        editor.click("btnok");
        assertEquals("请输入一级菜单第1行的事件标识。", editor.lastShown("showTipNotification"));

        editor.getModel().setValue("eventnumber", "open", 0);
        // A second "open" duplicates row 1, so the tip names row 2 and the value.
        level1(editor.getModel(), "b", "1", "open");
        editor.click("btnok");
        assertEquals("事件标识已存在，请重新填写一级菜单第2行的事件标识的值“open”。", editor.lastShown("showTipNotification"));
        assertFalse(editor.isClosed());

        editor.getModel().setValue("eventnumber", "close", 1);
        editor.click("btnok");
        assertTrue(editor.isClosed());
    }

    @Test
    void menuLongerThan2000CharactersIsRefused() {
        FormView editor = editor("[]");
        // Each header is 47 or 48 characters (6 + 1 or 2 digits + 40 dashes), about 1430 over 30
        // rows before the other fields, and the total goes past the 2000 bound.
        for (int i = 0; i < 30; i++) {
            // A null event number is allowed here because fire way is "0".
            level1(editor.getModel(), "菜单项目名称" + i + "-".repeat(40), "0", null);
        }
        editor.click("btnok");
        assertEquals("字段”自定义悬浮菜单“的字符数总和超出限定范围[0,2000]", editor.lastShown("showErrorNotification"));
        assertFalse(editor.isClosed());
    }

    @Test
    void pickedIconGoesToTheFocusRow() {
        FormView editor = editor(MENU);
        editor.getModel().createNewEntryRow("entryentity2");
        // Focus moves to the new blank row 1, so the picked icon must land there while row 0 keeps
        // "i2".
        editor.getModel().setEntryCurrentRowIndex("entryentity2", 1);
        editor.click("icon2");
        FormShowParameter p = (FormShowParameter) editor.lastShown("showForm");
        assertEquals("ide_pictureselector", p.getFormId());
        // The callback action id is "selectImage_" followed by the field key.
        assertEquals("selectImage_icon2", p.getCloseCallBack().getActionId());
        FormView selector = (FormView) editor.getView(p.getPageId());
        selector.returnDataToParent(Map.of("value", "/images/help.png"));
        selector.close();
        // A relative picture path comes back prefixed with the server URL.
        assertEquals("http://localhost:8080/erp/images/help.png", editor.getModel().getValue("icon2", 1));
        assertEquals("i2", editor.getModel().getValue("icon2", 0));

        editor.click("icon2");
        FormView blank = (FormView) editor.getView(((FormShowParameter) editor.lastShown("showForm")).getPageId());
        // An empty value is stored as empty, with no prefix.
        blank.returnDataToParent(Map.of("value", ""));
        blank.close();
        assertEquals("", editor.getModel().getValue("icon2", 1));
    }

    @Test
    void iconLinkOpensTheResourceEditorInANewWindow() {
        FormView param = open("bos_customhovermenuparam");
        FormView editor = editorOf(param);
        // The list opens on the parameter page, not on the editor, and the editor sends a form
        // action to that page.
        editor.customEvent("icon1", "openform", null);
        ListShowParameter p = (ListShowParameter) param.lastShown("showForm");
        assertEquals("ide_pictureresediter", p.getBillFormId());
        assertEquals(ShowType.NewWindow, p.getOpenStyle().getShowType());
        assertEquals(param, editor.lastShown("sendFormAction"));

        editor.customEvent("icon1", "clickTipsLink", "openform");
        // Three forms in all: the editor, the first openform, and clickTipsLink carrying
        // "openform"; the "other" event opens nothing.
        assertEquals(3, param.recorded("showForm").size());
        editor.customEvent("icon1", "other", null);
        assertEquals(3, param.recorded("showForm").size());
        assertNull(editor.lastShown("showForm"));
    }
}
