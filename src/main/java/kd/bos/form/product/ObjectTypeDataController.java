/*
 * Applies two exclusions to base-data lookups whose list bill form is bos_objecttype. Form numbers
 * from the product-setting form blacklist and from the values of the run-mode entity blacklist
 * feed a "number not in" filter. Rows whose bizappid is a key of the run-mode app blacklist are
 * also dropped.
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

public class ObjectTypeDataController extends AbstractBasedataController {

    @Override
    public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent args) {
        ListShowParameter listShowParameter = args.getListShowParameter();
        if(listShowParameter!=null && "bos_objecttype".equalsIgnoreCase(listShowParameter.getBillFormId())) {
            List<String> formNum = new ArrayList(10);
            ProductSettingService service = ServiceFactory.getService(ProductSettingService.class);
            if (!CollectionUtils.isEmpty(service.getFormBlackList())) {
                formNum.addAll(service.getFormBlackList());
            }

            // Map values are used as form numbers, since they are compared with number below.
            Map<String, String> map = RunModeServiceHelper.getAllEntityBlacklist();
            if(!CollectionUtils.isEmpty(map)){
                formNum.addAll(map.values());
            }

            // An empty list adds no number filter, but the app filter below is still checked.
            if(!formNum.isEmpty()) {
                args.addQFilter(new QFilter("number", "not in", formNum.toArray()));
            }

            Map<String, String> appBlacklist = RunModeServiceHelper.getAppBlacklist();
            if(!CollectionUtils.isEmpty(appBlacklist)){
                // The key set is passed directly as the not-in values.
                args.addQFilter(new QFilter("bizappid", "not in", appBlacklist.keySet()));
            }
        }
    }
}
