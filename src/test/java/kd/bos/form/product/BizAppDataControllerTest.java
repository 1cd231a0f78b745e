/*
 * Lists bos_devportal_bizapp rows and checks which apps are left out. An app id in the product
 * setting service's app blacklist is dropped, and so is a key of the run-mode app blacklist. With
 * the hideNoCode custom parameter, apps of cloud 2HGKCE94QELW are dropped as well.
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

class BizAppDataControllerTest extends HostTest {
    /**
     * The hideNoCode parameter is set only when the argument is non-null, so null stands for a
     * list opened without it, and the rows' primary keys come back in list order.
     */
    private static List<Object> shownApps(Object hideNoCode) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("bos_devportal_bizapp");
        if (hideNoCode != null) {
            parameter.setCustomParam("hideNoCode", hideNoCode);
        }
        ListView list = (ListView) open(parameter);
        return list.getListRows().stream().map(r -> r.getPrimaryKeyValue()).toList();
    }

    @Test
    void blacklistedAppsAndOnRequestTheNoCodeCloudAreLeftOut() {
        seed("bos_devportal_bizcloud", "id", "c1");
        seed("bos_devportal_bizcloud", "id", "2HGKCE94QELW");
        seed("bos_devportal_bizapp", "id", "a1", "bizcloud_id", "c1");
        seed("bos_devportal_bizapp", "id", "a2", "bizcloud_id", "2HGKCE94QELW");
        seed("bos_devportal_bizapp", "id", "a3", "bizcloud_id", "c1");
        seed("bos_devportal_bizapp", "id", "a4", "bizcloud_id", "c1");
        ServiceFactory.getService(ProductSettingService.class).getAppIdBlackList().add("a1");
        RunModeServiceHelper.getAppBlacklist().put("a3", "app three");

        // Here a1 and a3 are blacklisted, and a2 stays because the parameter is absent.
        assertEquals(List.of("a2", "a4"), shownApps(null));
        // only the presence of the parameter counts, even false
        assertEquals(List.of("a4"), shownApps(false));
    }
}
