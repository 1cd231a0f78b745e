/*
 * Hides controls on forms and lists according to product-setting rules. This runs only when the
 * static switch from sys.productmodelsetting.enable is on and the license mode type is 2 or 4. At
 * metadata load, loadCustomControlMetas adds hide instructions from the product-setting service:
 * list instructions keyed by bill form id, form instructions keyed by form id, and none for mobile
 * parameters. After data binding, afterBindData hides further controls by key on forms that are
 * neither mobile nor lists.
 */
package kd.bos.form.product;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.license.api.ICoreLicenseService;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;

/**
 * 根据产品模式配置控制页面上可显示的控件
 *
 */
public class ProductControlPlugin extends AbstractFormPlugin {

    /**
     * This is read once, when the class loads, so later changes to the property do not affect it;
     * parseBoolean treats any text other than "true", ignoring case, as false.
     */
    private static boolean applyModelSetting = Boolean.parseBoolean(System.getProperty("sys.productmodelsetting.enable", "true"));

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        try(EntityTraceSpan span = EntityTracer.create("plugin", "loadCustomControlMetas")) {
            // The property is read again only for the trace tag; the switch itself comes from the
            // static field.
            String proEnable = System.getProperty("sys.productmodelsetting.enable", "true");
            // The mode is fetched before the checks, so the trace records it even when nothing
            // gets hidden.
            int proMode = getProductModel();
            if(span.isRealtime()) {
                span.addLocaleTag("sys.productmodelsetting.enable", proEnable);
                span.addLocaleTag("productMode", proMode);
            }

            if (!applyModelSetting) {
                return;
            }

            if (!this.isUltimateMode()) {
                return;
            }

            ProductSettingService service = ServiceFactory.getService(ProductSettingService.class);
            List<Map<String, Object>> items;
            // ListShowParameter is tested first; the last branch casts any other non-mobile source
            // to FormShowParameter, which throws if the source is not one.
            if (e.getSource() instanceof ListShowParameter) {
                ListShowParameter paramer = (ListShowParameter) e.getSource();
                String formId = paramer.getBillFormId();
                // A list with no bill form id gets no hide instructions.
                if(formId==null){
                    return;
                }
                // Rows are copied into the event's instruction list one by one, after any
                // instructions already there.
                items = service.getListHideInstructions(formId);
                for (Map<String, Object> row : items) {
                    e.getInvisibleInstructions().add(row);
                }
            }else if(e.getSource() instanceof MobileFormShowParameter ||e.getSource() instanceof MobileBillShowParameter
                    || e.getSource() instanceof MobileListShowParameter){
            //	移动端显示参数不做处理
            }else {
                FormShowParameter paramer = (FormShowParameter) e.getSource();
                String formId = paramer.getFormId();
                items = service.getFormHideInstructions(formId);
                for (Map<String, Object> row : items) {
                    e.getInvisibleInstructions().add(row);
                }
            }
        }
    }



    @Override
    public void afterBindData(EventObject e) {
        if (!applyModelSetting) {
            return;
        }

       // The license service is asked again on each bind, not cached from the load step.
       if(!this.isUltimateMode()){
           return;
       }

        // Mobile and list parameters are skipped here, so list controls are hidden only through
        // the load-time instructions.
        FormShowParameter parameter = getView().getFormShowParameter();
        if (parameter instanceof MobileFormShowParameter || parameter instanceof MobileBillShowParameter
                || parameter instanceof MobileListShowParameter || parameter instanceof ListShowParameter) {
                //	移动端及列表显示参数不做处理
        }else {
            String formId = parameter.getFormId();
            ProductSettingService service = ServiceFactory.getService(ProductSettingService.class);
            List<String> keys = service.getFormDisVistCtl(formId);
            // A null or empty result means there is nothing to hide.
            if(keys==null||keys.isEmpty()){
                return;
            }
            this.getView().setVisible(false, keys.toArray(new String[keys.size()]));
        }

    }
    private boolean isUltimateMode() {
        // This may call getProductModel twice, and each call asks the license service again.
        return getProductModel() == 2 || getProductModel() == 4;
    }

    private int getProductModel(){
        ICoreLicenseService licService = ServiceFactory.getService(ICoreLicenseService.class);
        return licService.getModeType();
    }

}
