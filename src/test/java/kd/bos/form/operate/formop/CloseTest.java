/*
 * Checks that close marks a form view as closed and removes its page id from the current session,
 * so the view can no longer be found there.
 */
package kd.bos.form.operate.formop;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;

class CloseTest extends HostTest {
    @Test
    void closeOperationClosesTheView() {
        FormView view = open("bos_gridoptiontpl");
        view.invokeOperation("close");
        assertTrue(view.isClosed());
        assertFalse(SessionManager.getCurrent().existView(view.getPageId()));
    }
}
