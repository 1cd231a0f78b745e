/*
 * Tests the flex batch input dialog, opened from a flex field page with one dimension per flex
 * property, which saves every combination of the values entered. Setup seeds two orgs, an
 * assistant data group and four properties, and each test opens the dialog through openInput.
 * FlexFieldPlugin answers the dialog's filter request for the flex field page. Results are read
 * from recorded client calls, the dialog's model and return data, and the bos_flexdata_7 table.
 */
package kd.bos.form.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.HostTest;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

class FlexBatchInputPluginTest extends HostTest {
    /** The page of the flex field: asked for a dimension's F7 filter, it answers with an action carrying the filters. */
    public static class FlexFieldPlugin extends AbstractFormPlugin {
        @Override
        public void customEvent(CustomEventArgs e) {
            // The event args are a JSON array; element 1 is used as the name of the client action
            // sent back, whose single argument is a JSON array of serialized filters.
            if ("getFlexItemFilter".equals(e.getEventName())) {
                List<Object> args = JSON.parseArray(e.getEventArgs());
                String filters = JSON.toJSONString(List.of(new QFilter("number", "!=", "o2").toSerializedString()));
                getView().getService(kd.bos.form.IClientViewProxy.class).addAction((String) args.get(1), List.of(filters));
            }
        }
    }

    private FormView parent;
    private Object o1;
    private Object o2;
    private List<Long> ids;

    /**
     * Seeds a bos_flexproperty row for flex field key field with the value type and localized
     * name, plus further name and value pairs, and returns its pk as a Long.
     */
    private static Long property(String field, String valueType, String name, Object... more) {
        List<Object> values = new ArrayList<>(List.of("flexfield", field, "valuetype", valueType, "name", new LocaleString(name)));
        values.addAll(List.of(more));
        return (Long) seed("bos_flexproperty", values.toArray()).getPkValue();
    }

    @BeforeEach
    void data() {
        seed("bos_entityobject", "id", "bos_org", "number", "bos_org");
        o1 = seed("bos_org", "number", "o1", "name", new LocaleString("总部")).getPkValue();
        o2 = seed("bos_org", "number", "o2", "name", new LocaleString("分部")).getPkValue();
        Object group = seed("bos_assistantdatagroup", "number", "g1", "name", new LocaleString("颜色组")).getPkValue();
        seed("bos_assistantdata_detail", "number", "red", "group_id", group);
        ids = List.of(property("f1", "3", "批次", "manuallydatatype", "{\"type\":\"varchar\",\"length\":5}"),
                property("f2", "1", "组织", "valuesource_id", "bos_org", "disprops", "{\"displayProperty\":\"1\"}", "orgfunc", "01"),
                property("f3", "2", "颜色", "asstanttype_id", group),
                property("f4", "3", "长度", "manuallydatatype", "{\"type\":\"decimal\",\"precision\":5,\"scale\":2,\"max\":100,\"min\":0}"));
        parent = open("test_flexparent");
    }

    /**
     * Opens bos_flexbatchinput from the parent for flex key dim and flex type 7, with the four
     * property ids, one map per dimension and value as the starting JSON. It then returns the
     * dialog page by its page id.
     */
    private FormView openInput(String value) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_flexbatchinput");
        parameter.setCustomParam("appId", "");
        parameter.setCustomParam("flexTypeId", 7);
        parameter.setCustomParam("pageId", parent.getPageId());
        parameter.setCustomParam("flexEditKey", "dim");
        parameter.setCustomParam("flexEditDisplayName", "辅助属性");
        parameter.setCustomParam("flexPropertyIds", ids);
        // Each map's id is dim_ plus a property key; item.mi feeds mustInput, and the first test
        // traces l and vi into lock and visibility.
        parameter.setCustomParam("flexPropertyMapList", List.of(
                Map.of("id", "dim_f1", "l", 2, "vi", 5, "item", Map.of("mi", true)),
                Map.of("id", "dim_f2", "l", true, "item", Map.of("mi", false)),
                Map.of("id", "dim_f3", "item", Map.of("mi", false)),
                Map.of("id", "dim_f4", "item", Map.of("mi", false))));
        parameter.setCustomParam("flexEditValue", value);
        parent.showForm(parameter);
        return (FormView) SessionManager.getCurrent().getView(parameter.getPageId());
    }

    /**
     * Indexes the items of the first entry of the last loadCustomControlMetas payload by key,
     * after checking that this entry is flexdimpannel; two items with one key would make toMap
     * throw.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> controls(FormView view) {
        List<Map<String, Object>> metas = (List<Map<String, Object>>) view.lastShown("loadCustomControlMetas");
        assertEquals("flexdimpannel", metas.get(0).get("id"));
        return ((List<Map<String, Object>>) metas.get(0).get("items")).stream().collect(Collectors.toMap(m -> (String) m.get("key"), m -> m));
    }

    /**
     * f1 (l 2, vi 5, mi true) is expected as lock edit, visible new,view, and a must-input text
     * field whose tip lists , ; and ； as separators. f2 (l true) locks on new only and shows its
     * orgs by Number.
     */
    @Test
    void theDialogGetsOneControlPerDimensionWithItsLockVisibilityAndMustInput() {
        Map<String, Map<String, Object>> controls = controls(openInput(""));
        assertEquals("edit", controls.get("f1").get("lock"));
        assertEquals("new,view", controls.get("f1").get("visible"));
        assertEquals(Map.of("type", "TextField", "key", "f1", "mustInput", true), controls.get("f1").get("field"));
        assertTrue(((Map<?, ?>) controls.get("f1").get("tips")).get("content").toString().contains(",|;|；"));
        assertEquals("new", controls.get("f2").get("lock"));
        assertEquals("bos_org", ((Map<?, ?>) controls.get("f2").get("field")).get("baseEntityId"));
        assertEquals("Number", ((Map<?, ?>) controls.get("f2").get("field")).get("displayProp"));
        assertEquals("bos_assistantdata_detail", ((Map<?, ?>) controls.get("f3").get("field")).get("baseEntityId"));
        assertEquals(true, controls.get("f3").get("f7MultipleSelect"));
    }

    /**
     * The fields are added to the dialog's own entity type, not the parent's: f1 as text, and f2
     * and f3 as multi basedata on their value sources, with f2 keeping org function 01.
     */
    @Test
    void theEntityGetsATextOrMultiBasedataFieldPerDimension() {
        FormView view = openInput("");
        assertTrue(view.getModel().getProperty("f1") instanceof TextProp);
        MulBasedataProp org = (MulBasedataProp) view.getModel().getProperty("f2");
        assertEquals("bos_org", org.getBaseEntityId());
        assertEquals("01", org.getOrgFunc());
        assertTrue(org.getItemType().getProperties().containsKey("fbasedataid_id"));
        assertEquals("bos_assistantdata_detail", ((MulBasedataProp) view.getModel().getProperty("f3")).getBaseEntityId());
        assertFalse(SessionManager.getCurrent().getView(parent.getPageId()).getModel().getDataEntityType().getProperties().containsKey("f1"));
        assertEquals("辅助属性批量录入", ((Label) view.getControl("labelap")).getText());
    }

    @Test
    void theDialogStartsFromTheEditedValue() {
        // The starting value is a JSON object keyed by dimension; a single org pk for f2 loads as
        // a one-row collection.
        FormView view = openInput(JSON.toJSONString(Map.of("f1", "A", "f2", o1)));
        assertEquals("A", view.getModel().getValue("f1"));
        DynamicObjectCollection orgs = (DynamicObjectCollection) view.getModel().getValue("f2");
        assertEquals(List.of(o1), orgs.stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
    }

    @Test
    void theF7OfADimensionTakesTheFlexFieldsFilterAndReturnsItsSelection() {
        FormView view = openInput("");
        assertTrue(view.getControl("f1") instanceof TextEdit);
        MulBasedataEdit orgs = view.getControl("f2");
        assertTrue(orgs.isF7MultipleSelect());
        // The lookup opened by f2's F7 carries the filter FlexFieldPlugin sent back; picking o1
        // there fills f2, and an updateView of f2 follows.
        orgs.f7Click();
        ListShowParameter lookup = (ListShowParameter) view.lastShown("showForm");
        assertEquals("bos_org", lookup.getBillFormId());
        assertEquals("number != 'o2'", lookup.getListFilterParameter().getQFilters().get(0).toString());
        ListView list = (ListView) SessionManager.getCurrent().getView(lookup.getPageId());
        list.getSelectedRows().add(new ListSelectedRow(o1));
        list.returnLookupData();
        assertEquals(1, ((DynamicObjectCollection) view.getModel().getValue("f2")).size());
        assertEquals("f2", view.lastShown("updateView"));
        ((MulBasedataEdit) view.getControl("f3")).f7Click();
        assertEquals("颜色组", ((ListShowParameter) view.lastShown("showForm")).getCaption());
    }

    /**
     * f1 'A, B;;C' splits on , ; or ； and drops the empty piece, giving three values. With o1 and
     * o2 that makes 3 × 2 = 6 combinations, each saved as one row whose id is returned once.
     */
    @Test
    void okSavesEveryCombinationOnceAndReturnsTheirIds() {
        FormView view = openInput("");
        view.getModel().setValue("f1", "A, B;;C");
        view.getModel().setValue("f2", new Object[] {o1, o2});
        view.click("btnok");
        List<?> returned = (List<?>) view.getReturnData();
        assertEquals(6, new HashSet<>(returned).size());
        assertTrue(view.isClosed());
        List<DynamicObject> saved = ORM.select("bos_flexdata_7", null);
        assertEquals(6, saved.size());
        // Columns are named $$dim__ plus the dimension key, with _id after a basedata key; the
        // first row holds A and o1.
        assertEquals("A", saved.get(0).getString("$$dim__f1"));
        assertEquals(o1, saved.get(0).get("$$dim__f2_id"));

        // C with o2 is already stored, so no row is added and the returned id is one of the first
        // six.
        FormView again = openInput("");
        again.getModel().setValue("f1", "C");
        again.getModel().setValue("f2", new Object[] {o2});
        again.click("btnok");
        assertEquals(6, ORM.select("bos_flexdata_7", null).size());
        assertTrue(returned.contains(((List<?>) again.getReturnData()).get(0)));
    }

    /**
     * Each refused OK throws a KDBizException naming the dimension and value; the values are
     * corrected one at a time so each check is reached in turn.
     */
    @Test
    void okRefusesInvalidValuesNoValueAndTooManyCombinations() {
        FormView view = openInput("");
        assertEquals("请至少选择一个值。", assertThrows(KDBizException.class, () -> view.click("btnok")).getMessage());
        view.getModel().setValue("f1", "ABCDEF");
        assertEquals("批次“ABCDEF”长度不能超过5。", assertThrows(KDBizException.class, () -> view.click("btnok")).getMessage());
        view.getModel().setValue("f1", "A");
        // With f1 valid, f4 fails against precision 5, scale 2 and range 0 to 100: over the
        // maximum, a leading zero, one decimal place instead of two, and text.
        for (String[] bad : new String[][] {{"100.01", "长度“100.01”不得超出数值范围[0.00,100.00]。"}, {"01.50", "长度“01.50”不能以0开头。"},
                {"1.5", "长度“1.5”的小数精度必须输入2位。"}, {"x", "长度“x”不是数值格式，请重新输入。"}}) {
            view.getModel().setValue("f4", bad[0]);
            assertEquals(bad[1], assertThrows(KDBizException.class, () -> view.click("btnok")).getMessage());
        }
        // 101 copies of one value times one f1 value make 101 combinations, one over the limit of
        // 100, so repeated values count each time.
        view.getModel().setValue("f4", String.join(",", java.util.Collections.nCopies(101, "1.00")));
        assertEquals("单次批量录入不得超过100条数据，请减少选项后再试。", assertThrows(KDBizException.class, () -> view.click("btnok")).getMessage());
        assertNull(view.getReturnData());
        assertFalse(view.isClosed());
    }
}
