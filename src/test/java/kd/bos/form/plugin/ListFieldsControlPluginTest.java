/*
 * Drives the ide_listfieldscontrol settings form through openSettings, which passes the entity id,
 * the list and custom-sum flags, the summary-setting key and one column tree as both factory and
 * current columns. On open the form fills the sumfieldsentry rows and embeds the column settings
 * form in a container. Selecting the option tab embeds a list option form, and child reaches
 * either embedded form through its recorded show parameter. OK saves the summary choice and
 * options, returns them in a map and closes the column form along with the settings form.
 */
package kd.bos.form.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.parameter.ParameterShowParameter;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

class ListFieldsControlPluginTest extends HostTest {
    /**
     * Four plain columns and a group grp whose items nest price and the dotted key org.number; the
     * opening test expects only amount and price as summable rows, so nested items are searched
     * too.
     */
    private static final List<Map<String, Object>> COLUMNS = List.of(
            Map.of("listFieldKey", "billno", "caption", "单号", "visible", 3, "isHeaderField", true, "class", "kd.bos.list.ListColumn"),
            Map.of("listFieldKey", "amount", "caption", "金额", "visible", 3, "isHeaderField", true, "class", "kd.bos.list.ListColumn"),
            Map.of("listFieldKey", "rate", "caption", "汇率", "visible", 3, "isHeaderField", true, "class", "kd.bos.list.ListColumn"),
            Map.of("listFieldKey", "qty", "caption", "数量", "visible", 3, "isHeaderField", true, "class", "kd.bos.list.ListColumn"),
            Map.of("listFieldKey", "grp", "caption", "价格", "visible", 3, "isHeaderField", true, "class", "kd.bos.list.ListColumn", "items", List.of(
                    Map.of("listFieldKey", "price", "caption", "单价", "visible", 3, "isHeaderField", true, "class", "kd.bos.list.ListColumn"),
                    Map.of("listFieldKey", "org.number", "caption", "组织", "visible", 3, "isHeaderField", true, "class", "kd.bos.list.ListColumn"))));

    private static FormView openSettings(String entityId, boolean isList, boolean customSum) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ide_listfieldscontrol");
        parameter.setCustomParam("entityId", entityId);
        parameter.setCustomParam("isList", isList);
        parameter.setCustomParam("isEnableCustomSum", customSum);
        // sumkey is the user setting the tests read and write for the saved summary choice;
        // SummaryFieldIds names amount as the default sum field, which is why amount opens
        // checked.
        parameter.setCustomParam("UserSummaryFieldsKey", "sumkey");
        parameter.setCustomParam("SummaryFieldIds", Map.of("summaryFieldIds", List.of(Map.of("f", "amount"))));
        parameter.setCustomParam("factorySetColumns", COLUMNS);
        parameter.setCustomParam("listColumns", COLUMNS);
        parameter.setCustomParam("ListFieldsControlKey", "billlistap");
        return open(parameter);
    }

    /**
     * Renders each sum row as its field name with a trailing + when checked, so [amount+, price]
     * means amount is ticked and price is not.
     */
    private static List<String> sumRows(FormView view) {
        return view.getModel().getEntryEntity("sumfieldsentry").stream()
                .map(r -> r.getString("fieldname") + (r.getBoolean("checked") ? "+" : "")).collect(Collectors.toList());
    }

    /**
     * Looks up an embedded form by the page id of the index-th recorded showForm call: index 0 is
     * the column form shown on open, index 1 the option form shown once optiontab is selected.
     */
    private static FormView child(FormView view, int index) {
        FormShowParameter shown = (FormShowParameter) view.recorded("showForm").get(index)[0];
        return (FormView) SessionManager.getCurrent().getView(shown.getPageId());
    }

    @Test
    void openingListsTheSummableColumnsAndShowsTheColumnsPage() {
        FormView view = openSettings("test_order", true, true);
        assertEquals(List.of("amount+", "price"), sumRows(view));
        assertFalse(view.getModel().getDataChanged());
        // With both flags on, the option tab's visibility is left untouched rather than set.
        assertNull(view.getVisibleState("optiontab"));
        FormShowParameter columns = (FormShowParameter) view.lastShown("showForm");
        assertEquals("ide_listcolumnssetting", columns.getFormId());
        assertEquals(ShowType.InContainer, columns.getOpenStyle().getShowType());
        assertEquals("tabletab", columns.getOpenStyle().getTargetKey());
        assertEquals("sumkey", columns.getCustomParam("UserSummaryFieldsKey"));
        assertEquals(columns.getPageId(), view.getPageCache().get("listColumnsPageId"));
    }

    @Test
    void aSavedChoiceAndTheProductBlacklistDecideTheSumRows() {
        // A saved choice of price for user 1 replaces the default amount, and putting amount on
        // the product's field blacklist for test_order drops its row altogether, leaving one
        // checked price row.
        UserConfigServiceHelper.setSetting(1L, "sumkey", "[\"price\"]");
        ServiceFactory.getService(ProductSettingService.class).getFormDisVisitField("test_order").add("amount");
        assertEquals(List.of("price+"), sumRows(openSettings("test_order", true, true)));
    }

    @Test
    void withoutCustomSumOrListOptionTheTabsAreHidden() {
        FormView view = openSettings("test_order", false, false);
        assertEquals(Boolean.FALSE, view.getVisibleState("sumfieldstab"));
        assertEquals(Boolean.FALSE, view.getVisibleState("optiontab"));
        // The bos_basetreetpl entity hides the option tab even with both flags on.
        assertEquals(Boolean.FALSE, openSettings("bos_basetreetpl", true, true).getVisibleState("optiontab"));
    }

    @Test
    void theOptionTabOpensTheListOptionFormOnce() {
        FormView view = openSettings("test_order", true, true);
        Tab tab = view.getControl("tabap");
        tab.selectTab("optiontab");
        tab.selectTab("optiontab");
        // Two recorded shows in total, the column form from opening and one option form, so
        // selecting the same tab again shows nothing new.
        assertEquals(2, view.recorded("showForm").size());
        ParameterShowParameter option = (ParameterShowParameter) view.lastShown("showForm");
        assertEquals("test_listoption", option.getFormId());
        assertEquals("test_order", option.getCustomParam("bindformid"));
        assertEquals("option", option.getOpenStyle().getTargetKey());
    }

    @Test
    void okSavesTheSumFieldsAndTheOptionsAndReturnsThem() {
        FormView view = openSettings("test_order", true, true);
        FormView columns = child(view, 0);
        ((Tab) view.getControl("tabap")).selectTab("optiontab");
        FormView option = child(view, 1);
        option.getModel().setValue("pagerows", 50);
        // Ticks row 1 (price) next to the already ticked amount, so both end up as a JSON array
        // under sumkey.
        view.getModel().setValue("checked", true, 1);
        view.click("btnok");
        assertEquals("[\"amount\",\"price\"]", UserConfigServiceHelper.getSetting(1L, "sumkey"));
        assertEquals(1, ORM.select("test_listoption", null).size());
        Map<?, ?> result = (Map<?, ?>) view.getReturnData();
        assertEquals(List.of("amount", "price"), result.get("userSummaryFields"));
        assertEquals(50, ((Map<?, ?>) result.get("listOption")).get("pagerows"));
        // listFieldControl carries only the top-level keys, with the group grp still standing for
        // its nested items.
        assertEquals(List.of("billno", "amount", "rate", "qty", "grp"),
                ((List<?>) result.get("listFieldControl")).stream().map(c -> ((Map<?, ?>) c).get("listFieldKey")).collect(Collectors.toList()));
        assertTrue(columns.isClosed());
        assertTrue(view.isClosed());
    }

    @Test
    void okWithNothingCheckedClearsTheSettingAndCancelJustCloses() {
        UserConfigServiceHelper.setSetting(1L, "sumkey", "[\"amount\"]");
        FormView view = openSettings("test_order", true, true);
        // Row 0 is amount, restored as ticked from the saved setting; unticking it leaves nothing
        // checked, and OK then leaves the setting null.
        view.getModel().setValue("checked", false, 0);
        view.click("btnok");
        assertNull(UserConfigServiceHelper.getSetting(1L, "sumkey"));
        // No option form was opened in this view, and the returned map has no listOption entry.
        assertFalse(((Map<?, ?>) view.getReturnData()).containsKey("listOption"));
        FormView other = openSettings("test_order", true, true);
        other.click("btncancel");
        assertTrue(other.isClosed());
        assertNull(other.getReturnData());
    }
}
