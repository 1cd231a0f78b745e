/*
 * Narrows an object-type list each time its filter is built. Models of type ReportQueryListModel
 * are always excluded, and form numbers in the product-setting form blacklist are excluded when
 * that list is non-empty.
 */
package kd.bos.form.product;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;

public class ObjectTypeFilterPlugin extends AbstractListPlugin {

    /**
     * Each model type listed here is excluded on every setFilter call.
     */
    private static String[] disableModelTypes = {"ReportQueryListModel"};

    @Override
    public void setFilter(SetFilterEvent e) {
        e.getCustomQFilters().add(new QFilter("modeltype", "not in", disableModelTypes));

        ProductSettingService service = ServiceFactory.getService(ProductSettingService.class);
        List<String> formNum=service.getFormBlackList();
        if(formNum!=null&& !formNum.isEmpty()){
            e.getCustomQFilters().add(new QFilter("number", "not in", formNum.toArray()));
        }
    }
}
