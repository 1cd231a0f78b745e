/*
 * Lists bos_entityobject rows by number after blacklisting forms in three ways and checks that
 * only f4 is left. f1 is in the product form blacklist and f2 is in the run-mode entity blacklist.
 * f3 belongs to app2, which is blacklisted by app, while f4 belongs to app1 and stays even though
 * it is the value stored under app2.
 */
package kd.bos.form.product;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.runmode.RunModeServiceHelper;

class EntityObjectDataControllerTest extends HostTest {
    @Test
    void blacklistedFormsEntitiesAndAppsAreLeftOut() {
        seed("bos_entityobject", "number", "f1", "bizappid", "app1");
        seed("bos_entityobject", "number", "f2", "bizappid", "app1");
        seed("bos_entityobject", "number", "f3", "bizappid", "app2");
        seed("bos_entityobject", "number", "f4", "bizappid", "app1");
        ServiceFactory.getService(ProductSettingService.class).getFormBlackList().add("f1");
        // the entity blacklist is matched by its values, the app blacklist by its keys
        RunModeServiceHelper.getAllEntityBlacklist().put("entity2", "f2");
        RunModeServiceHelper.getAppBlacklist().put("app2", "f4");

        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("bos_entityobject");
        ListView list = (ListView) open(parameter);
        // Rows are compared by number, the field that both the form blacklist and the entity
        // blacklist values refer to.
        assertEquals(List.of("f4"), list.getListRows().stream().map(r -> r.getNumber()).toList());
    }
}
