package kd.bos.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.HostTest;
import kd.bos.ai.model.ResponseModel;
import kd.bos.ai.model.UiNameModel;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.mvc.webapi.BillWebApi;
import kd.bos.session.SessionQuery;

class OpenBillServicePluginTest extends HostTest {
    /** The voice text of the sales order: the quantity asked for. */
    public static class Voice implements IUIVoiceText {
        public Map<String, String> getVoiceValue(Map<String, Object> commandParams) {
            return Map.of("qty", String.valueOf(commandParams.get("qty")));
        }
    }

    /**
     * One app with a menu for form f1 only; forms f1 and f2 both belong to it.
     */
    static void apps() {
        DynamicObject app = seed("bos_devportal_bizapp", "id", "app1", "number", "sal", "name", "销售");
        DynamicObject menu = app.getDynamicObjectCollection("appmenus").addNew();
        menu.set("id", "menu1");
        menu.set("formid", "f1");
        menu.set("parametertype", "ListShowParameter");
        kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[] {app});
        seed("bos_formmeta", "id", "f1", "number", "demo_salorder", "name", "销售订单", "bizappid", "app1");
        seed("bos_formmeta", "id", "f2", "number", "demo_salreturn", "name", "销售退货订单", "bizappid", "app1");
    }

    /**
     * Parameters come in name-value pairs, as for seed.
     */
    static ApiResult ask(Object... params) {
        Map<String, Object> p = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            p.put((String) params[i], params[i + 1]);
        }
        return BillWebApi.doAICommand("ai_openbill", p);
    }

    /**
     * Asserts success even where a text answer reports a problem.
     */
    static Object data(ApiResult r) {
        assertTrue(r.getSuccess());
        return ((ResponseModel) r.getData()).getData();
    }

    static DistributeSessionlessCache cache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(null, null);
    }

    @Test
    void oneFormIsOpenedInTheCallersSessionAndAnnounced() {
        apps();
        // The caller's own session s1 gets the command, with the menu, app and form to open.
        SessionQuery.signIn("acct", "1", "s1");
        UiNameModel ui = (UiNameModel) data(ask("billName", "销售订单", "kdSessionId", "s1"));
        assertEquals("销售订单已经为您呈现", ui.getTitle());
        assertEquals("销售", ui.getApps().get(0).getAppName());
        assertEquals("demo_salorder", ui.getApps().get(0).getSelects().get(0).getValue());
        JSONObject command = JSON.parseObject(cache().get("ai_command", "s1"));
        assertEquals("openMenu", command.getString("type"));
        JSONObject para = command.getJSONObject("para");
        assertEquals("menu1", para.getString("menuId"));
        assertEquals("app1", para.getString("bizappId"));
        assertEquals("demo_salorder", para.getString("formId"));
        assertEquals(true, para.getBoolean("isAIVoiceRequest"));
    }

    @Test
    void withoutASessionOfTheUserTheCachedTokenOrEverySessionGetsTheCommand() {
        apps();
        SessionQuery.signIn("acct", "1", "s1");
        SessionQuery.signIn("acct", "1", "s2");
        // "other" is no session of the signed-in user, so each of the user's sessions gets the
        // command instead.
        ask("billName", "销售订单", "kdSessionId", "other");
        assertTrue(cache().get("ai_command", "s1") != null && cache().get("ai_command", "s2") != null);
        assertNull(cache().get("ai_command", "other"));

        // With the user's open id, the session key stored under "aitoken_" plus that id receives
        // the command, and formId picks the form although "订单" names two.
        RequestContext.get().setUserOpenId("open1");
        cache().put("ai_command", "aitoken_open1", "tok");
        ask("formId", "demo_salorder", "billName", "订单");
        assertEquals("demo_salorder", JSON.parseObject(cache().get("ai_command", "tok")).getJSONObject("para").getString("formId"));
    }

    @Test
    void severalFormsAreOfferedToChooseFrom() {
        apps();
        // Two forms match, so the choice is offered and no command is sent.
        UiNameModel ui = (UiNameModel) data(ask("billName", "订单"));
        assertEquals("您要找哪个“订单”", ui.getTitle());
        assertEquals(2, ui.getApps().get(0).getSelects().size());
        assertTrue(cache().getAll("ai_command").isEmpty());
    }

    @Test
    void anExactNameDropsThePartialMatchesAndTheAppNameOpensTheApp() {
        // a form of another app bearing the app's name comes first
        seed("bos_devportal_bizapp", "id", "app0", "number", "oth", "name", "其他");
        seed("bos_formmeta", "id", "f0", "number", "demo_sal", "name", "销售", "bizappid", "app0");
        apps();
        SessionQuery.signIn("acct", "1", "s1");
        // Only the exact name's form is offered.
        UiNameModel exact = (UiNameModel) data(ask("billName", "销售订单"));
        assertEquals(1, exact.getApps().get(0).getSelects().size());

        // Cleared so that the next read sees only the app command.
        cache().remove("ai_command", "s1");
        // A name equal to an app's name opens the app, with no menu or form.
        data(ask("billName", "销售"));
        JSONObject para = JSON.parseObject(cache().get("ai_command", "s1")).getJSONObject("para");
        assertEquals("app1", para.getString("bizappId"));
        assertNull(para.get("menuId"));
        assertNull(para.get("formId"));
    }

    @Test
    void unknownOrMissingNamesAreAnsweredInText() {
        apps();
        // Spaces are dropped from the name in the answer.
        assertEquals("找不到名称为“采购单”的报表或应用, 名称是否不对？", data(ask("billName", "采 购 单")));
        // Without billName, the answer is an error text, even with a formId.
        assertEquals("打开报表失败。参数中报表名称为空", data(ask("formId", "x")));
    }

    @Test
    void aVoiceTextPluginFillsTheConfiguredText() {
        apps();
        // The plug-in named in the config fills "[qty]" from the command's parameters.
        seed("open_uivoiceconfig", "name", "销售订单", "pluginclassname", Voice.class.getName(), "voicetext", "已打开销售订单，数量[qty]");
        UiNameModel ui = (UiNameModel) data(ask("billName", "销售订单", "qty", 5));
        assertEquals("已打开销售订单，数量5", ui.getTitle());

        // A plug-in class that can't be loaded gives an apology text, not a failure.
        seed("open_uivoiceconfig", "name", "销售退货订单", "pluginclassname", "no.such.Voice", "voicetext", "x");
        assertEquals("抱歉！打开销售退货订单的过程发生异常。", data(ask("billName", "销售退货订单")));
    }
}
