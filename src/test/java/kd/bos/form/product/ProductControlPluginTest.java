/*
 * Registers list and form hide instructions for bos_objecttype and a visit control on its
 * modeltype field, then opens both the list and the form. Neither view records any
 * invisibleInstructions, and modeltype has no visibility state.
 */
package kd.bos.form.product;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;

/** The plug-in acts only in a licensed product mode, which the licence service never grants. */
class ProductControlPluginTest extends HostTest {
    @Test
    void withoutALicensedModeNothingIsHidden() {
        ProductSettingService settings = ServiceFactory.getService(ProductSettingService.class);
        settings.getListHideInstructions("bos_objecttype").add(Map.of("id", "modeltype"));
        settings.getFormHideInstructions("bos_objecttype").add(Map.of("id", "modeltype"));
        settings.getFormDisVistCtl("bos_objecttype").add("modeltype");

        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("bos_objecttype");
        FormView list = open(parameter);
        assertTrue(list.recorded("invisibleInstructions").isEmpty());

        FormView form = open("bos_objecttype");
        assertTrue(form.recorded("invisibleInstructions").isEmpty());
        // The result is null rather than TRUE or FALSE, so the visibility of modeltype was never
        // set.
        assertNull(form.getVisibleState("modeltype"));
    }
}
