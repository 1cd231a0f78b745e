/*
 * Checks the scheme sharing form, which is opened with schemeid and externalUserType custom
 * parameters. It shows the scheme named by schemeid. Its user F7 leaves out the current user and
 * passes externalUserType on to the user list.
 */
package kd.bos.form.plugin.list;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

class ShareFilterSchemePluginTest extends HostTest {
    /**
     * Every test opens the form with both parameters; externalUserType must reappear on the F7
     * list parameter.
     */
    private static FormView openShare(Object schemeId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_sharefilterscheme");
        parameter.setCustomParam("schemeid", schemeId);
        parameter.setCustomParam("externalUserType", "partner");
        return open(parameter);
    }

    @Test
    void theSchemeOfTheParameterIsShown() {
        Object scheme = seed("portal_filterscheme", "name", "mine").getPkValue();
        FormView view = openShare(scheme);
        assertEquals("mine", ((DynamicObject) view.getModel().getValue("scheme")).getString("name"));
    }

    @Test
    void theUserListLeavesOutTheCurrentUser() {
        // User 1 is the one the list below must leave out as the current user; 2 and 3 must
        // remain.
        seed("bos_user", "id", 1L, "name", "me");
        seed("bos_user", "id", 2L, "name", "Ann");
        seed("bos_user", "id", 3L, "name", "Bob");
        // No scheme exists for key 0 here; only the user field is exercised.
        FormView view = openShare(0L);
        ((BasedataEdit) view.getControl("userfield")).f7Click();

        ListShowParameter shown = (ListShowParameter) view.lastShown("showForm");
        ListView users = (ListView) SessionManager.getCurrent().getView(shown.getPageId());
        assertEquals(List.of(2L, 3L), users.getListRows().stream().map(r -> r.getPrimaryKeyValue()).toList());
        assertEquals("partner", shown.getCustomParam("externalUserType"));
    }
}
