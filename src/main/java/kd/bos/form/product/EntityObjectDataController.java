/*
 * Hides blacklisted entities in base-data lookups whose list bill form is bos_entityobject. Form
 * numbers from the product-setting form blacklist and the values of the run-mode entity blacklist
 * are merged into a "number not in" filter. A second filter drops rows whose bizappid is a key of
 * the run-mode app blacklist.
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

public class EntityObjectDataController extends AbstractBasedataController {

    @Override
    public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent args) {
        ListShowParameter listShowParameter = args.getListShowParameter();
        if(listShowParameter!=null && "bos_entityobject".equalsIgnoreCase(listShowParameter.getBillFormId())) {
            List<String> formNum = new ArrayList(10);
            ProductSettingService service = ServiceFactory.getService(ProductSettingService.class);
            if (!CollectionUtils.isEmpty(service.getFormBlackList())) {
                formNum.addAll(service.getFormBlackList());
            }

            // The values of this map, not its keys, are taken as form numbers, because the filter
            // below compares them with number.
            Map<String, String> entityMap = RunModeServiceHelper.getAllEntityBlacklist();
            if(!CollectionUtils.isEmpty(entityMap)){
                formNum.addAll(entityMap.values());
            }

            if(!formNum.isEmpty()) {
                args.addQFilter(new QFilter("number", "not in", formNum.toArray()));
            }

            // This filter is independent of the form-number one and is added even when no form
            // numbers were found.
            Map<String, String> appBlacklist = RunModeServiceHelper.getAppBlacklist();
            if(!CollectionUtils.isEmpty(appBlacklist)){
                // Unlike the number filter, this passes the key set itself rather than an array.
                args.addQFilter(new QFilter("bizappid", "not in", appBlacklist.keySet()));
            }
        }
    }
}
