/*
 * Tests the list of global filter schemes: cancel unfixes a scheme after a yes, setdefault makes a
 * scheme its form's default, asking first when the form has one, and recover takes the default
 * away. Cancel and recover refuse no selection or two selected rows. Flags are read from the
 * stored records through ORM, so checks see what was saved rather than what the list shows.
 */
package kd.bos.form.plugin.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.MessageBoxResult;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;

class SetGlobalFilterSchemeListPluginTest extends HostTest {
    private Object defaultOfA;
    private Object otherOfA;
    private Object onlyOfB;

    @BeforeEach
    void schemes() {
        seed("bos_formmeta", "id", "form_a", "number", "form_a");
        seed("bos_formmeta", "id", "form_b", "number", "form_b");
        // Three fixed schemes: form_a has default a1 and a2, form_b has only b1 and no default.
        defaultOfA = seed("portal_filterscheme", "name", "a1", "formid_id", "form_a", "isdefault", true, "isfixed", true).getPkValue();
        otherOfA = seed("portal_filterscheme", "name", "a2", "formid_id", "form_a", "isfixed", true).getPkValue();
        onlyOfB = seed("portal_filterscheme", "name", "b1", "formid_id", "form_b", "isfixed", true).getPkValue();
    }

    private static ListView openList(Object... selected) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("portal_filterscheme");
        ListView list = (ListView) open(parameter);
        for (Object pk : selected) {
            // Rows are added by key to the selection as if ticked by the user.
            list.getSelectedRows().add(new ListSelectedRow(pk));
        }
        return list;
    }

    private static boolean flag(Object scheme, String field) {
        // Reads the stored scheme again, so the flag reflects the last save.
        return ORM.create().queryOne("portal_filterscheme", scheme).getBoolean(field);
    }

    @Test
    void cancellingASchemeUnfixesItOnceConfirmed() {
        ListView list = openList(otherOfA);
        list.invokeOperation("cancel");
        // No leaves the scheme fixed; only Yes saves the change.
        list.answerConfirm(MessageBoxResult.No);
        assertTrue(flag(otherOfA, "isfixed"));

        list.invokeOperation("cancel");
        list.answerConfirm(MessageBoxResult.Yes);
        assertFalse(flag(otherOfA, "isfixed"));
        assertEquals("取消全局方案成功。", list.lastShown("showSuccessNotification"));
        // A successful cancel also clears the selection.
        assertTrue(list.getSelectedRows().isEmpty());
    }

    @Test
    void exactlyOneSchemeMustBeSelected() {
        ListView none = openList();
        // With nothing selected the operation still reports success; only a tip is shown.
        assertTrue(none.invokeOperation("cancel").isSuccess());
        assertEquals("请选择要执行的数据。", none.lastShown("showTipNotification"));
        ListView two = openList(otherOfA, onlyOfB);
        two.invokeOperation("recover");
        // Two rows are stopped with a tip before any confirm is asked.
        assertEquals("要操作的数据不能超过两条。", two.lastShown("showTipNotification"));
        assertTrue(two.recorded("showConfirm").isEmpty());
    }

    @Test
    void settingADefaultReplacesTheFormsDefaultOnceConfirmed() {
        ListView list = openList(onlyOfB);
        // form_b has no default, so b1 becomes the default without a confirm.
        list.invokeOperation("setdefault");
        assertTrue(flag(onlyOfB, "isdefault"));
        assertEquals("设为默认方案成功。", list.lastShown("showSuccessNotification"));

        ListView again = openList(onlyOfB);
        again.invokeOperation("setdefault");
        // Setting the same default again is refused with an error.
        assertEquals("该方案已为表单的默认方案，无需重复设置。", again.lastShown("showErrorNotification"));

        ListView other = openList(otherOfA);
        other.invokeOperation("setdefault");
        // form_a already has a1 as default, so a confirm comes first; Yes moves the flag from a1
        // to a2.
        other.answerConfirm(MessageBoxResult.Yes);
        assertFalse(flag(defaultOfA, "isdefault"));
        assertTrue(flag(otherOfA, "isdefault"));
    }

    @Test
    void recoveringTakesTheDefaultAway() {
        ListView list = openList(otherOfA);
        list.invokeOperation("recover");
        // Recover on a scheme that is not the default is refused with an error.
        assertEquals("该方案不属于表单的默认方案，无需取消。", list.lastShown("showErrorNotification"));

        ListView theDefault = openList(defaultOfA);
        theDefault.invokeOperation("recover");
        assertFalse(flag(defaultOfA, "isdefault"));
        assertEquals("取消默认方案成功。", theDefault.lastShown("showSuccessNotification"));
    }
}
