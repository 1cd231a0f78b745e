/*
 * Opens the bos_gridoptiontpl form with a sourceType custom parameter and checks that the
 * isshowzero field gets no visibility setting at all (null) for a report, but is explicitly hidden
 * (FALSE) for an entry source.
 */
package kd.bos.form.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

class GridOptiontplPluginTest extends HostTest {
    private static FormView openWith(String sourceType) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_gridoptiontpl");
        parameter.setCustomParam("sourceType", sourceType);
        return open(parameter);
    }

    @Test
    void isshowzeroStaysOnlyForReports() {
        assertNull(openWith("report").getVisibleState("isshowzero"));
        assertEquals(Boolean.FALSE, openWith("entry").getVisibleState("isshowzero"));
    }
}
