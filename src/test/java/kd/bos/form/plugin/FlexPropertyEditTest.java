/*
 * Tests the edit page of a bos_flexproperty record: how a stored record unpacks into page fields
 * on load, which display items each value source offers, the filter editor round trip, and the
 * checks and rewrites done on save. Each test seeds a record and opens it by pk with openRecord.
 * It then compares page values, recorded client calls or the row read back by stored.
 */
package kd.bos.form.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.HostTest;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboItem;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;

class FlexPropertyEditTest extends HostTest {
    private static final String FORM = "bos_flexproperty";

    private static void entity(String number) {
        seed("bos_entityobject", "id", number, "number", number);
    }

    /**
     * Seeds a record from name and value pairs and opens it as a bill by that pk.
     */
    private static FormView openRecord(Object... values) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(FORM);
        parameter.setPkId(seed(FORM, values).getPkValue());
        return open(parameter);
    }

    /**
     * Reads the record back from the database, so a test sees what save wrote.
     */
    private static DynamicObject stored(FormView view) {
        return ORM.create().queryOne(FORM, view.getModel().getDataEntity().getPkValue());
    }

    @SuppressWarnings("unchecked")
    private static List<String> shownItems(FormView view) {
        List<ComboItem> items = (List<ComboItem>) view.recorded("setComboItems").get(view.recorded("setComboItems").size() - 1)[1];
        return items.stream().filter(ComboItem::isItemVisible).map(ComboItem::getValue).collect(Collectors.toList());
    }

    /**
     * A decimal manual type loads as manuallyvaltype 2 with its precision and max, and display
     * property 3 comes from disprops; loading does not count as a change, and save writes the JSON
     * back with type and scale.
     */
    @Test
    void loadUnpacksTheManualDecimalTypeAndSavingWritesItBack() {
        FormView view = openRecord("valuetype", "3", "disprops", "{\"displayProperty\":\"3\"}",
                "manuallydatatype", "{\"type\":\"decimal\",\"precision\":10,\"scale\":2,\"max\":100,\"min\":1}");
        assertEquals("2", view.getModel().getValue("manuallyvaltype"));
        assertEquals(10, view.getModel().getValue("precision"));
        assertEquals(new BigDecimal("100"), view.getModel().getValue("maxvalue"));
        assertEquals("3", view.getModel().getValue("displayproperty"));
        assertFalse(view.getModel().getDataChanged());
        view.invokeOperation("save");
        Map<?, ?> saved = JSON.parseObject(stored(view).getString("manuallydatatype"));
        assertEquals("decimal", saved.get("type"));
        assertEquals(2, saved.get("scale"));
    }

    @Test
    void loadOffersTreeAndOrgDisplayItemsByValueSource() {
        entity("bos_org");
        entity("bos_basetreetpl");
        // The form meta gives bos_basetreetpl an inherit path, and it is seeded again after the
        // session reset before use.
        seed("bos_formmeta", "id", "f1", "number", "bos_basetreetpl", "inheritpath", "00305e8b000006ac,b0d31cea000001ac");
        assertEquals(List.of("1", "2", "3", "4", "5", "6", "7"), shownItems(openRecord("valuetype", "1", "valuesource_id", "bos_org")));
        SessionManager.reset();
        entity("bos_basetreetpl");
        seed("bos_formmeta", "id", "f1", "number", "bos_basetreetpl", "inheritpath", "00305e8b000006ac,b0d31cea000001ac");
        assertEquals(List.of("1", "2", "3", "4", "5", "6"), shownItems(openRecord("valuetype", "1", "valuesource_id", "bos_basetreetpl")));
        SessionManager.reset();
        assertEquals(List.of(), openRecord("valuetype", "1").recorded("setComboItems"));
    }

    @Test
    void theFilterEditorOpensForTheValueSourceAndItsAnswerFillsTheCondition() {
        entity("bos_org");
        FormView view = openRecord("valuetype", "1", "filtercondition", "名称 包含 A", "filtercondition_tag", "{\"f\":1}");
        assertEquals("名称 包含 A", view.getModel().getValue("filterdesc"));
        view.getModel().setValue("valuesource", "bos_org");
        assertEquals("", view.getModel().getValue("filtercondition_tag"));
        view.getModel().setValue("filtercondition_tag", "{\"f\":2}");
        // Clicking filterdesc opens bos_flex_propcondition modally, with the value source as
        // baseformid and the tag as filterjson.
        view.click("filterdesc");
        FormShowParameter shown = (FormShowParameter) view.lastShown("showForm");
        assertEquals("bos_flex_propcondition", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals("bos_org", shown.getCustomParam("baseformid"));
        assertEquals("{\"f\":2}", shown.getCustomParam("filterjson"));
        IFormView editor = SessionManager.getCurrent().getView(shown.getPageId());
        // The editor's display and value come back as filtercondition and filtercondition_tag.
        editor.returnDataToParent(Map.of("display", "编码 等于 01", "value", "{\"f\":3}"));
        editor.close();
        assertEquals("编码 等于 01", view.getModel().getValue("filtercondition"));
        assertEquals("{\"f\":3}", view.getModel().getValue("filtercondition_tag"));
        // A blank filterdesc clears filtercondition.
        view.getModel().setValue("filterdesc", " ");
        assertEquals("", view.getModel().getValue("filtercondition"));
    }

    @Test
    void clickingTheFilterWithoutValueSourceOpensNothing() {
        // Without a value source the click shows no form.
        FormView view = openRecord("valuetype", "1");
        view.click("filterdesc");
        assertNull(view.lastShown("showForm"));
    }

    @Test
    void saveSetsTheAssistantSourceAndTheDisplayStyle() {
        entity("bos_assistantdata_detail");
        FormView view = openRecord("valuetype", "2", "displayproperty", "5");
        view.invokeOperation("save");
        assertEquals("bos_assistantdata_detail", stored(view).getString("valuesource_id"));
        assertEquals("{\"displayProperty\":\"2\"}", stored(view).getString("disprops"));
        view.getModel().setValue("displayproperty", "5");
        view.invokeOperation("save");
        assertEquals("{\"displayProperty\":\"5\"}", stored(view).getString("disprops"));
    }

    @Test
    void saveRefusesSourcesWithoutNumberAndInvalidManualTypes() {
        entity("bos_user");
        FormView view = openRecord("valuetype", "1", "valuesource_id", "bos_user", "number", "d1");
        view.getModel().setValue("number", "d2");
        view.invokeOperation("save");
        assertEquals("bos_user未定义编码字段，不能作为值来源。", view.lastShown("showErrorNotification"));
        assertEquals("d1", stored(view).getString("number"));

        // A manual type is checked step by step: a type must be chosen and a decimal needs a
        // precision. Scale 4 against precision 4 is refused on submit as on save, min 9 above max
        // 5 is refused with manuallydatatype still empty, and max 9 lets the JSON save with
        // precision 4.
        FormView manual = openRecord("valuetype", "3");
        manual.invokeOperation("save");
        assertEquals("请选择手工值类型。", manual.lastShown("showErrorNotification"));
        manual.getModel().setValue("manuallyvaltype", 2);
        manual.invokeOperation("save");
        assertEquals("请录入整体精度。", manual.lastShown("showErrorNotification"));
        manual.getModel().setValue("precision", 4);
        manual.getModel().setValue("scale", 4);
        manual.invokeOperation("submit");
        assertEquals("小数精度应小于整体精度。", manual.lastShown("showErrorNotification"));
        manual.getModel().setValue("scale", 2);
        manual.getModel().setValue("minvalue", 9);
        manual.getModel().setValue("maxvalue", 5);
        manual.invokeOperation("save");
        assertEquals("最小值应小于等于最大值。", manual.lastShown("showErrorNotification"));
        assertEquals("", stored(manual).getString("manuallydatatype"));
        manual.getModel().setValue("maxvalue", 9);
        manual.invokeOperation("save");
        assertEquals(4, JSON.parseObject(stored(manual).getString("manuallydatatype")).get("precision"));
    }

    @Test
    void aValueSourceWithAMasterIsReplacedByItAndResetsTheDependentFields() {
        entity("bos_adminorg");
        entity("bos_org");
        FormView view = openRecord("valuetype", "1", "orgfunc", "01", "displayproperty", "3");
        view.getModel().setValue("valuesource", "bos_adminorg");
        assertEquals("bos_org", ((DynamicObject) view.getModel().getValue("valuesource")).getPkValue());
        assertEquals("", view.getModel().getValue("orgfunc"));
        assertEquals("2", view.getModel().getValue("displayproperty"));
        assertEquals(List.of("1", "2", "3", "4", "5", "6", "7"), shownItems(view));
        view.getModel().setValue("valuetype", "2");
        assertEquals(List.of("1", "2", "3", "4", "5", "6"), shownItems(view));
        view.getModel().setValue("valuetype", "1");
        assertEquals(List.of("1", "2", "3"), shownItems(view));
    }

    @Test
    void aSuccessfulSaveClearsTheFlexEntityCache() {
        FormView view = openRecord("valuetype", "3", "flexfield", "f1");
        List<Long> ids = List.of((Long) view.getModel().getDataEntity().getPkValue());
        FlexEntityType before = FlexEntityMetaUtils.getBasedataPropFlexEntityType("bd", "dim", 1, ids);
        assertSame(before, FlexEntityMetaUtils.getBasedataPropFlexEntityType("bd", "dim", 1, ids));
        view.getModel().setValue("manuallyvaltype", 1);
        view.invokeOperation("save");
        assertNotSame(before, FlexEntityMetaUtils.getBasedataPropFlexEntityType("bd", "dim", 1, ids));
    }
}
