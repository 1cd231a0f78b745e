/*
 * Checks the form listing a mobile lookup's selected rows: it gets the rows as items built from
 * the main and second display fields, and removing an item updates the lookup list's selection,
 * count label and enabled states. The form is reached through the session by the page id of the
 * form the panel click showed.
 */
package kd.bos.form.plugin.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.list.MobF7SelectedList;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.MobileListView;

class MobTabF7SelectedPluginTest extends HostTest {
    private static FormView openSelected(MobileListView list) {
        list.click("flexpanelap1");
        FormShowParameter shown = (FormShowParameter) list.lastShown("showForm");
        return (FormView) SessionManager.getCurrent().getView(shown.getPageId());
    }

    @Test
    void theSelectedRowsAreShownAndCanBeRemoved() {
        Object g1 = seed("tst_f7group", "number", "G1", "name", "Group one").getPkValue();
        // G2 has a blank name to test the main text of its item.
        Object g2 = seed("tst_f7group", "number", "G2", "name", "").getPkValue();
        MobileListView list = MobTabF7PluginTest.openF7(true, true, false);
        list.clickRow(0);
        list.clickRow(1);
        FormView selected = openSelected(list);

        @SuppressWarnings("unchecked")
        List<Map<String, Object>> items = (List<Map<String, Object>>) selected.recorded("addItems").get(0)[1];
        // Each item holds the key as text, mt from the name field and st from the number field.
        assertEquals(Map.of("id", g1.toString(), "mt", "Group one", "st", "G1"), items.get(0));
        // a blank main field stays blank
        assertEquals(Map.of("id", g2.toString(), "mt", "", "st", "G2"), items.get(1));

        MobF7SelectedList selectedList = selected.getControl("mobf7selectedlistap");
        // Removing by key string drops that row from the lookup list's selection.
        selectedList.remove(g1.toString());
        assertEquals(List.of(g2), list.getSelectedRows().stream().map(r -> r.getPrimaryKeyValue()).toList());
        assertEquals("1", ((Label) list.getControl("lbsel")).getText());
        assertEquals(Boolean.TRUE, list.getEnableState("confirm"));
        // Removing the last row disables confirm and the panel again, as the list was opened with
        // a required value.
        selectedList.remove(g2.toString());
        assertTrue(list.getSelectedRows().isEmpty());
        assertEquals(Boolean.FALSE, list.getEnableState("confirm"));
        assertEquals(Boolean.FALSE, list.getEnableState("flexpanelap1"));
        // The changes are sent to the lookup list's view as a form action.
        assertEquals(list, selected.lastShown("sendFormAction"));
    }
}
