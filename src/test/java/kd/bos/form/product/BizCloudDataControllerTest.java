/*
 * Lists bos_devportal_bizcloud rows after c1 is added to the product setting service's cloud
 * blacklist and c3 becomes a key of the run-mode cloud blacklist. Only c2 remains, so both
 * blacklists apply to the cloud list, and a cloud on neither list is kept.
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

class BizCloudDataControllerTest extends HostTest {
    @Test
    void blacklistedCloudsAreLeftOut() {
        seed("bos_devportal_bizcloud", "id", "c1");
        seed("bos_devportal_bizcloud", "id", "c2");
        seed("bos_devportal_bizcloud", "id", "c3");
        ServiceFactory.getService(ProductSettingService.class).getCloudIdBlackList().add("c1");
        RunModeServiceHelper.getCloudBlacklist().put("c3", "cloud three");

        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("bos_devportal_bizcloud");
        ListView list = (ListView) open(parameter);
        assertEquals(List.of("c2"), list.getListRows().stream().map(r -> r.getPrimaryKeyValue()).toList());
    }
}
