/*
 * Hides blacklisted clouds in base-data lookups, but only when the list's bill form is
 * bos_devportal_bizcloud, matched ignoring case. Cloud ids come from the product-setting cloud
 * blacklist and from the keys of the run-mode cloud blacklist, and together they form one "id not
 * in" filter.
 */
package kd.bos.form.product;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.base.AbstractBasedataController;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.runmode.RunModeServiceHelper;

public class BizCloudDataController extends AbstractBasedataController {

    @Override
    public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent args) {
        ListShowParameter listShowParameter = args.getListShowParameter();
        if(listShowParameter!=null && "bos_devportal_bizcloud".equalsIgnoreCase(listShowParameter.getBillFormId())) {
            List<String> cloudIdBlackList = new ArrayList(10);
            ProductSettingService productService = ServiceFactory.getService(ProductSettingService.class);
            if (!CollectionUtils.isEmpty(productService.getCloudIdBlackList())) {
                cloudIdBlackList.addAll(productService.getCloudIdBlackList());
            }

            // Only the map keys are used as cloud ids; the values are ignored.
            Map<String, String> map = RunModeServiceHelper.getCloudBlacklist();
            if(!CollectionUtils.isEmpty(map)){
                cloudIdBlackList.addAll(map.keySet());
            }
            // When both sources are empty, no filter is added and every cloud stays listed.
            if(!cloudIdBlackList.isEmpty()) {
                args.addQFilter(new QFilter("id", "not in", cloudIdBlackList.toArray()));
            }
        }
    }
}
