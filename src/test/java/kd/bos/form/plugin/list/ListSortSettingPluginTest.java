/*
 * Tests the list sort settings form: it offers only sortable fields and loads the scheme's saved
 * sort, then its plug-in saves the entry rows as FieldSort objects and as JSON under the control
 * key, a dot, the scheme id and "_sort". Tests read the combo items recorded by the host and the
 * stored setting to check both sides.
 */
package kd.bos.form.plugin.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.SortType;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IListSortSetting;
import kd.bos.list.FieldSort;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

class ListSortSettingPluginTest extends HostTest {
    private static FormView openSetting() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ide_listsortsetting");
        parameter.setCustomParam("entityId", "tst_sortbill");
        parameter.setCustomParam("multiSortFields", List.of("billno", "creator", "photo", "amount", "missing"));
        parameter.setCustomParam("ListFieldsControlKey", "billlistap");
        parameter.setCustomParam("schemeId", "s1");
        return open(parameter);
    }

    /** The list setting form that holds this one saves it through its plug-in. */
    private static List<FieldSort> save(FormView view) {
        // The view's first plug-in is taken as the sort plug-in; the cast fails if another plug-in
        // is first.
        IListSortSetting setting = (IListSortSetting) view.getService(FormViewPluginProxy.class).getPlugIns().get(0);
        return setting.saveSortSetting("s1");
    }

    private static void addRow(IDataModel model, String field, String sortType) {
        // Each call appends a row, so rows keep the order they were added in, which is the saved
        // order.
        int row = model.createNewEntryRow("entryentity");
        model.setValue("field", field, row);
        model.setValue("sorttype", sortType, row);
    }

    @Test
    void sortableFieldsAndTheSavedSortAreLoaded() {
        UserConfigServiceHelper.setSetting(1L, "billlistap.s1_sort", "[{\"fieldName\":\"amount\",\"sortType\":\"DESC\"}]");
        FormView view = openSetting();
        // Index 1 of the first recorded setComboItems call holds the items passed.
        @SuppressWarnings("unchecked")
        List<ComboItem> items = (List<ComboItem>) view.recorded("setComboItems").get(0)[1];
        // base data, pictures and unknown fields cannot be sorted by
        assertEquals(List.of("billno", "amount"), items.stream().map(ComboItem::getValue).toList());
        // The combo shows the field caption, the same name the duplicate error uses.
        assertEquals("Amount", items.get(1).getCaption().toString());
        // The saved amount DESC sort becomes row 0.
        assertEquals("amount", view.getModel().getValue("field", 0));
        assertEquals("DESC", view.getModel().getEntryEntity("entryentity").get(0).getString("sorttype"));
    }

    @Test
    void savingStoresTheSortOfTheScheme() {
        FormView view = openSetting();
        addRow(view.getModel(), "billno", "DESC");
        addRow(view.getModel(), "", "ASC");
        addRow(view.getModel(), "amount", "");
        List<FieldSort> sorts = save(view);
        // a row without a field is left out; a blank order is ascending
        assertEquals(List.of("billno", "amount"), sorts.stream().map(FieldSort::getFieldName).toList());
        assertEquals(List.of(SortType.DESC, SortType.ASC), sorts.stream().map(FieldSort::getSortType).toList());
        assertEquals("[{\"fieldName\":\"billno\",\"sortType\":\"DESC\"},{\"fieldName\":\"amount\",\"sortType\":\"ASC\"}]",
                UserConfigServiceHelper.getSetting(1L, "billlistap.s1_sort"));

        // With no rows the save returns an empty list and removes the stored setting instead of
        // writing an empty array.
        view.getModel().deleteEntryData("entryentity");
        assertEquals(List.of(), save(view));
        assertNull(UserConfigServiceHelper.getSetting(1L, "billlistap.s1_sort"));
    }

    @Test
    void aFieldSortedTwiceIsRefused() {
        FormView view = openSetting();
        addRow(view.getModel(), "amount", "ASC");
        addRow(view.getModel(), "amount", "DESC");
        // Two rows on amount make the save throw, naming the field by its caption.
        KDBizException e = assertThrows(KDBizException.class, () -> save(view));
        assertEquals("Amount字段排序重复，请删除重复字段。", e.getMessage());
    }
}
