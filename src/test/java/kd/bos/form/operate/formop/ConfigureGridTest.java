/*
 * Checks configuregrid and configurepaged, which open ide_gridconfig for an entry grid. The user's
 * saved column settings are merged into the entry's current fields. A saved column whose field is
 * not in the entry is dropped, while a kept column keeps its saved width and takes the field's
 * current name. A reset copy of the columns goes along with it, carrying freeze flags and any
 * split flex columns read from the page cache. The data the child form returns is applied to the
 * bill view as control metadata.
 */
package kd.bos.form.operate.formop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.flex.FlexSplitColsCache;
import kd.bos.form.flex.FlexSplitColumn;
import kd.bos.form.operate.OpHostTest;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.userconfig.GridConfigDAO;

class ConfigureGridTest extends OpHostTest {
    @Test
    void theGridConfigFormOpensWithTheUsersColumnsMergedIntoTheEntrysAndItsAnswerIsApplied() {
        // The saved settings hold a column for gone, a field the entry does not have, and one for
        // qty with width 120 and a stale name.
        new GridConfigDAO().saveGridConfig(BILL, "entryentity", new java.util.ArrayList<>(List.of(
                new GridConfigurationRow(new LocaleString("gone"), 50, "left", "gone"),
                new GridConfigurationRow(new LocaleString("old name"), 120, "right", "qty"))));
        BillView view = openBill(null, OperationStatus.ADDNEW);
        view.invokeOperation("configuregrid");
        FormShowParameter shown = (FormShowParameter) view.lastShown("showForm");
        assertEquals("ide_gridconfig", shown.getFormId());
        assertEquals("entryentity", shown.getCustomParam("gridConfigKey"));
        assertEquals(BILL, shown.getCustomParam("entityNum"));
        assertEquals("entry", shown.getCustomParam("sourceType"));
        JSONArray config = JSON.parseArray(shown.getCustomParam("gridConfig"));
        // Only qty is left after the merge.
        assertEquals(1, config.size());
        assertEquals("qty", config.getJSONObject(0).getString("fieldKey"));
        assertEquals(120, config.getJSONObject(0).getIntValue("width"));
        // The name comes from the entry's field, not from the saved name "old name".
        assertEquals("数量", config.getJSONObject(0).getJSONObject("fieldName").getString("zh_CN"));
        // The reset copy does not carry the saved width of 120; its width is 0.
        assertEquals(0, JSON.parseArray(shown.getCustomParam("resetGridConfig")).getJSONObject(0).getIntValue("width"));

        FormView child = (FormView) view.getView(shown.getPageId());
        Map<String, Object> answer = Map.of("gridConfig", "[]");
        // The child returns data and is then closed; the bill view records the returned map as the
        // second argument of updateControlMetadata.
        child.returnDataToParent(answer);
        child.close();
        assertEquals(answer, view.recorded("updateControlMetadata").get(0)[1]);
    }

    @Test
    void theEntrysFrozenColumnsAndItsSplitFlexFieldShow() {
        BillView view = openBill(null, OperationStatus.ADDNEW);
        FlexSplitColumn colour = new FlexSplitColumn();
        colour.setColumnName(new LocaleString("颜色"));
        colour.setDataIndex("flex_1");
        FlexSplitColsCache split = new FlexSplitColsCache();
        split.getAllSplitColumnSet().add(colour);
        // The split flex column is put in the page cache as JSON under flex.splitCols, which is
        // where the operation picks it up.
        view.getPageCache().put("flex.splitCols", SerializationUtils.toJsonString(split));
        view.invokeOperation("configurepaged");
        JSONArray reset = JSON.parseArray(((FormShowParameter) view.lastShown("showForm")).getCustomParam("resetGridConfig"));
        // The first reset column is frozen and the second is not.
        assertEquals(List.of(true, false), List.of(reset.getJSONObject(0).getBooleanValue("freeze"), reset.getJSONObject(1).getBooleanValue("freeze")));
        assertTrue(reset.getJSONObject(1).getBooleanValue("defaultSplit"));
        // The second reset column is marked defaultSplit and has flex_1 as its child column.
        assertEquals("flex_1", reset.getJSONObject(1).getJSONArray("children").getJSONObject(0).getString("fieldKey"));
    }
}
