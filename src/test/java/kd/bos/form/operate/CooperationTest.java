/*
 * Tests the "cooperation" operation on a bill view. The operation records an addAction named
 * shareToYZJ_PC, and its argument map holds "initdata" and "sharedata". System properties set once
 * per class give the app id and name. Before each test the request context gets a user open id and
 * a client URL, and the login cache gets an entry for "acct" holding an Eid and KeyData. The cases
 * are a saved bill, share data that a plugin left in the page cache, and a cache entry with no
 * KeyData.
 */
package kd.bos.form.operate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.YzjShareDataModel;
import kd.bos.login.CacheLoginData;
import kd.bos.mvc.bill.BillView;
import kd.bos.utils.YzjCooperationUtils;

class CooperationTest extends OpHostTest {
    @BeforeAll
    static void chatApp() {
        // These are JVM-wide properties, set once before any test. The plugin-data test expects
        // them back as appId and appName.
        System.setProperty("YZJAppID", "app1");
        System.setProperty("YZJAppName", "Chat");
    }

    @BeforeEach
    void login() {
        RequestContext.get().setUserOpenId("ou1");
        RequestContext.get().setClientUrl("http://erp.test/erp/form/invokeAction.do");
        // The "acct" entry is rewritten before every test, so the entry without KeyData from the
        // last test cannot reach the other tests.
        CacheLoginData.putCache(CacheLoginData.getType4YzjEKey("acct"), Map.of("Eid", "e100", "KeyData", "tenant-key"));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> shared(BillView view) {
        // Only the first recorded addAction is read. If the operation recorded some other action
        // first, the name check fails.
        Object[] action = view.recorded("addAction").get(0);
        assertEquals("shareToYZJ_PC", action[0]);
        return (Map<String, Object>) action[1];
    }

    @SuppressWarnings("unchecked")
    @Test
    void aBillIsSharedWithItsNumberAndItsLink() throws Exception {
        Object pk = bill("B7").getPkValue();
        BillView view = openBill(pk, OperationStatus.VIEW);
        view.invokeOperation("cooperation");
        Map<String, Object> arg = shared(view);
        Map<String, Object> init = (Map<String, Object>) arg.get("initdata");
        assertEquals("e100", init.get("eid"));
        // The expected ticket is built with the same utility, from the open id set in login and
        // the tenant key. The test therefore checks which inputs are used, not the encoding
        // itself.
        assertEquals(YzjCooperationUtils.getYzjTicketKey("{\"privatevalue\":\"ou1\",\"flag\":\"0\",\"bizNo\":\"NEXTCLOUDERP\"}", "tenant-key"), init.get("data"));
        Map<String, Object> share = (Map<String, Object>) arg.get("sharedata");
        assertEquals("单据编号为：[B7]的单据", share.get("content"));
        assertEquals("操作测试单", share.get("title"));
        assertEquals("http://erp.test/erp/integration/yzjShareOpen.do?formId=tst_opbill&pkId=" + pk, share.get("webpageUrl"));
    }

    @SuppressWarnings("unchecked")
    @Test
    void aPluginsShareDataIsSentWithTheChatApp() {
        YzjShareDataModel<Object> data = new YzjShareDataModel<>();
        data.setTitle("Order");
        data.setContent("Please check");
        data.setSelected(List.of("u1"));
        data.setFormid(BILL);
        data.setPkId("1");
        BillView view = openBill(null, OperationStatus.ADDNEW);
        // A serialized share model is placed in the page cache under yzjShareData. The asserts
        // show that its fields come back in sharedata, together with the app values from the
        // system properties and sharedObject "all".
        view.getPageCache().put("yzjShareData", SerializationUtils.toJsonString(data));
        view.invokeOperation("cooperation");
        Map<String, Object> share = (Map<String, Object>) shared(view).get("sharedata");
        assertEquals("app1", share.get("appId"));
        assertEquals("Chat", share.get("appName"));
        assertEquals("Please check", share.get("content"));
        assertEquals(List.of("u1"), share.get("selected"));
        assertEquals("all", share.get("sharedObject"));
    }

    @Test
    void withoutTheTenantsKeyOnlyTheErrorIsSent() {
        // This overwrites the login entry with one that has no KeyData. The recorded argument is
        // then a map holding only the error message.
        CacheLoginData.putCache(CacheLoginData.getType4YzjEKey("acct"), Map.of("Eid", "e100"));
        BillView view = openBill(null, OperationStatus.ADDNEW);
        view.invokeOperation("cooperation");
        assertEquals(Map.of("error", "获取用租户的KeyFile失败"), shared(view));
    }
}
