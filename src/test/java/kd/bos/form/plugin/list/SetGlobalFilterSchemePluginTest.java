/*
 * Checks the filter scheme settings form. The scheme F7 needs a form to be chosen first, and it
 * then lists only that form's schemes. Choosing a scheme loads that scheme record into the model
 * and marks it fixed, and changing the form clears the choice. Marking a scheme as default asks
 * for confirmation only when the form already has a default. Only a Yes answer clears the old
 * default and invokes save. The fixture seeds two forms and three schemes, and only form_a has a
 * default.
 */
package kd.bos.form.plugin.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;

class SetGlobalFilterSchemePluginTest extends HostTest {
    private Object defaultOfA;
    private Object otherOfA;
    private Object schemeOfB;

    @BeforeEach
    void schemes() {
        seed("bos_formmeta", "id", "form_a", "number", "form_a");
        seed("bos_formmeta", "id", "form_b", "number", "form_b");
        // The only scheme seeded with isdefault true, so form_a starts with one default and form_b
        // with none; the confirmation tests rely on this split.
        defaultOfA = seed("portal_filterscheme", "name", "a1", "form_id", "form_a", "formid_id", "form_a", "isdefault", true).getPkValue();
        otherOfA = seed("portal_filterscheme", "name", "a2", "form_id", "form_a", "formid_id", "form_a").getPkValue();
        schemeOfB = seed("portal_filterscheme", "name", "b1", "form_id", "form_b", "formid_id", "form_b").getPkValue();
    }

    /**
     * Reads the flag from storage rather than from the view model, so the assertions see what was
     * saved.
     */
    private static boolean isDefault(Object scheme) {
        return ORM.create().queryOne("portal_filterscheme", scheme).getBoolean("isdefault");
    }

    @Test
    void theSchemeListNeedsAFormAndShowsItsSchemes() {
        FormView view = open("portal_filterscheme");
        BasedataEdit scheme = view.getControl("scheme");
        scheme.f7Click();
        // With no form chosen, the F7 click stops at this message and opens no list.
        assertEquals("选择表单后，才能选择过滤方案", view.lastShown("showMessage"));
        assertTrue(view.recorded("showForm").isEmpty());

        view.getModel().setValue("formid", "form_a");
        scheme.f7Click();
        ListShowParameter shown = (ListShowParameter) view.lastShown("showForm");
        ListView list = (ListView) SessionManager.getCurrent().getView(shown.getPageId());
        // Only form_a's two schemes, in seeding order; schemeOfB is filtered out by the chosen
        // form.
        assertEquals(List.of(defaultOfA, otherOfA), list.getListRows().stream().map(r -> r.getPrimaryKeyValue()).toList());
    }

    @Test
    void choosingASchemeLoadsItAsFixed() {
        FormView view = open("portal_filterscheme");
        view.getModel().setValue("formid", "form_b");
        view.getModel().setValue("scheme", schemeOfB);
        DynamicObject data = view.getModel().getDataEntity();
        // The model's own primary key becomes the chosen scheme's key, which shows the scheme
        // record itself is loaded rather than copied into a new entity.
        assertEquals(schemeOfB, data.getPkValue());
        assertTrue(data.getBoolean("isfixed"));
        assertEquals(schemeOfB, data.get("scheme_id"));

        // another form clears the scheme
        view.getModel().setValue("formid", "form_a");
        assertNull(view.getModel().getValue("scheme"));
        // a second scheme is loaded too
        view.getModel().setValue("scheme", otherOfA);
        assertEquals(otherOfA, view.getModel().getDataEntity().getPkValue());
        assertEquals(otherOfA, view.getModel().getDataEntity().get("scheme_id"));
    }

    @Test
    void aNewDefaultReplacesTheFormsDefaultOnceConfirmed() {
        FormView view = open("portal_filterscheme");
        view.getModel().setValue("formid", "form_a");
        view.getModel().setValue("scheme", otherOfA);
        view.getModel().setValue("isdefault", true);

        view.click("btconfirm");
        // A No answer keeps the existing default and invokes no operation.
        view.answerConfirm(MessageBoxResult.No);
        assertTrue(isDefault(defaultOfA));
        assertTrue(view.recorded("invokeOperation").isEmpty());

        // The confirmation is asked again on the second click; the earlier No is not remembered.
        view.click("btconfirm");
        view.answerConfirm(MessageBoxResult.Yes);
        assertFalse(isDefault(defaultOfA));
        assertEquals("save", view.lastShown("invokeOperation"));
        assertTrue(isDefault(otherOfA));
    }

    @Test
    void noConfirmWhileTheFormHasNoDefault() {
        FormView view = open("portal_filterscheme");
        view.getModel().setValue("formid", "form_b");
        view.getModel().setValue("scheme", schemeOfB);
        view.getModel().setValue("isdefault", true);
        // form_b has no default yet, so confirming goes straight through without a prompt and the
        // flag is stored.
        view.click("btconfirm");
        assertTrue(view.recorded("showConfirm").isEmpty());
        assertTrue(isDefault(schemeOfB));
    }
}
