/*
 * Checks the hover menu parameter form. Its summary field shows the stored menu's headers joined
 * by spaces. Clicking the summary opens the editor modally and passes the stored JSON. The
 * editor's returned list is stored back as JSON and summarised again. Blanking the summary drops
 * the stored menu.
 */
package kd.bos.form.plugin.param;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;

class CustomHoverMenuParamPluginTest extends HostTest {
    /**
     * One level 1 item and one level 2 item; the editor tests share it, and the second item's
     * summary text comes from its zh_CN multi-language header rather than from header.
     */
    static final String MENU = "[{\"header\":\"帮助\",\"icon\":\"i1\",\"level\":1},"
            + "{\"header\":\"kf\",\"mulilangheader\":{\"zh_CN\":\"客服\"},\"content\":\"c\",\"icon\":\"i2\",\"level\":2}]";

    /** The parameter form with a stored menu; the summary click opens the editor, which is returned. */
    static FormView editorOf(FormView param) {
        param.click("customhovermenu");
        FormShowParameter p = (FormShowParameter) param.lastShown("showForm");
        return (FormView) param.getView(p.getPageId());
    }

    @Test
    void storedMenuShowsItsHeadersAndOpensInTheEditor() {
        seed("bos_customhovermenuparam", "customhovermenudetail", MENU);
        FormView param = open("bos_customhovermenuparam");
        // "帮助" from the first item's header and "客服" from the second item's multi-language header,
        // joined with one space.
        assertEquals("帮助 客服", param.getModel().getValue("customhovermenu"));
        FormView editor = editorOf(param);
        assertEquals("bos_customhovermenu", editor.getFormId());
        assertEquals(ShowType.Modal, editor.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals(MENU, editor.getFormShowParameter().getCustomParam("customhovermenudetail"));
    }

    @Test
    void editorResultIsStoredAndSummarised() {
        FormView param = open("bos_customhovermenuparam");
        FormView editor = editorOf(param);
        // The returned list of maps is serialized into customhovermenudetail, and the summary is
        // rebuilt from it.
        editor.returnDataToParent(List.of(Map.of("header", "新菜单", "level", 2)));
        editor.close();
        assertEquals(List.of(Map.of("header", "新菜单", "level", 2)),
                SerializationUtils.fromJsonStringToList((String) param.getModel().getValue("customhovermenudetail"), Map.class));
        assertEquals("新菜单", param.getModel().getValue("customhovermenu"));

        FormView again = editorOf(param);
        // Closing without returning data keeps the stored menu and the summary.
        again.close();
        assertEquals("新菜单", param.getModel().getValue("customhovermenu"));
    }

    @Test
    void blankingTheSummaryDropsTheMenu() {
        seed("bos_customhovermenuparam", "customhovermenudetail", MENU);
        FormView param = open("bos_customhovermenuparam");
        // A summary of only whitespace counts as blank and nulls the detail.
        param.getModel().setValue("customhovermenu", " ");
        assertNull(param.getModel().getValue("customhovermenudetail"));
    }

    @Test
    void emptyMenuBlanksTheSummary() {
        // An empty stored list replaces the old summary with an empty string when the form opens.
        seed("bos_customhovermenuparam", "customhovermenu", "旧", "customhovermenudetail", "[]");
        assertEquals("", open("bos_customhovermenuparam").getModel().getValue("customhovermenu"));
    }
}
