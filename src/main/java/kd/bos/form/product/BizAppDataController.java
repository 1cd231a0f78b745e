/*
 * Restricts a base-data lookup of apps by adding filters to the event. Ids in the product-setting
 * app blacklist or among the run-mode app blacklist keys are excluded. When the list carries a
 * "hideNoCode" custom parameter, apps of the cloud with the given id are excluded too. Nothing is
 * added when the event has no list show parameter.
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

public class BizAppDataController extends AbstractBasedataController {

    @Override
    public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent args) {
        ListShowParameter listShowParameter = args.getListShowParameter();
        if(listShowParameter!=null) {
            // Ids from both sources are merged into one list, so an id present in both just
            // appears twice in the not-in values.
            List<String> appIds = new ArrayList(10);
            ProductSettingService service = ServiceFactory.getService(ProductSettingService.class);
            if (!CollectionUtils.isEmpty(service.getAppIdBlackList())) {
                appIds.addAll(service.getAppIdBlackList());
            }

            Map<String, String> map = RunModeServiceHelper.getAppBlacklist();
            if(!CollectionUtils.isEmpty(map)){
                appIds.addAll(map.keySet());
            }
            // With both sources empty, no id filter is added.
            if(!appIds.isEmpty()) {
                args.addQFilter(new QFilter("id", "not in", appIds.toArray()));
            }

            Object hideNoCode = listShowParameter.getCustomParam("hideNoCode");
            // Any non-null value turns this on, including the text "false", because only null is
            // checked.
            if (hideNoCode!=null) {
                //去掉无代码云(2HGKCE94QELW)云
                QFilter appFilter = new QFilter("bizcloud.id","!=","2HGKCE94QELW");
                args.addQFilter(appFilter);
            }
        }
    }
}
