/*
 * Opens another form named by the operation's "form" parameter. invokeOperation resolves that id
 * to a form number and takes the "modeltype" parameter, defaulting to "form". It goes on only when
 * mobile model types run on mobile views and non-mobile types elsewhere. showForm builds a show
 * parameter of the class mapped to the model type and sets the target form and a default show
 * type, modal on desktop and floating on mobile. The "showtype" and "targetkey" parameters can
 * override these before the form is shown.
 */
package kd.bos.form.operate.formop;

import java.util.HashMap;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.base.MobileBaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IMobileView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.parameter.ParameterShowParameter;
import kd.bos.report.ReportShowParameter;
import kd.sdk.annotation.SdkPublic;

/**
 * 打开表单
 * 相关参数：<BR>
 * form：打开表单ID，不能为空
 * modeltype，打开表单的模式，form/list/parameter/base，默认值为form
 */
@SdkPublic
public class OpenForm extends DefaultDynamicFormOperate {

    @Override
    public OperationResult invokeOperation() {
        String form = (String) getParameter().get("form");
        // A blank form parameter opens nothing.
        if (StringUtils.isBlank(form)) {
            return null;
        }
        // formId
        String number = MetadataDao.getNumberById(form);
        //打开表单的类型
        String modelType = (String) getParameter().get("modeltype");
        if (StringUtils.isEmpty(modelType)) {
            modelType = "form";
        }


        boolean isMoblie = (getView() instanceof IMobileView);

        // A mismatch between the view kind and the model-type prefix does nothing, for example
        // "list" on a mobile view.
        if (isMoblie && !modelType.startsWith("mobile")) {
            return null;
        } else if (!isMoblie && modelType.startsWith("mobile")) {
            return null;
        }


        showForm(number, modelType);

        return null;
    }

    public boolean needSelectData() {
        return false;
    }

    @SuppressWarnings("rawtypes")
    private void showForm(String number, String modelType) {
        Class clasz = getShowParameterTypes().get(modelType);
        // Model types missing from the map open nothing.
        if (clasz == null) {
            return;
        }
        FormShowParameter showParameter = (FormShowParameter) TypesContainer.createInstance(clasz);
        OpenStyle openStyle = new OpenStyle();

        // Types without a case here, namely report, parameter, mobilebase and mobiletreelist, get
        // no form id set and keep the default show type of a new OpenStyle.
        switch (modelType) {
            case "list":
                ((ListShowParameter) showParameter).setBillFormId(number);
                openStyle.setShowType(ShowType.Modal);
                break;
            case "mobilelist":
                ((ListShowParameter) showParameter).setBillFormId(number);
                openStyle.setShowType(ShowType.Floating);
                break;
            case "form":
            case "bill":
            case "base":
                showParameter.setFormId(number);
                openStyle.setShowType(ShowType.Modal);
                break;
            case "mobileform":
                showParameter.setFormId(number);
                openStyle.setShowType(ShowType.Floating);
                break;
            case "mobilebill":
                String mobilebillnumber = (String) getParameter().get("mobilebillnumber");
                // An explicit "mobilebillnumber" on the button wins; otherwise the mobile form is
                // derived from the bill number.
                if (StringUtils.isNotBlank(mobilebillnumber)) { // 按照按钮上的显式配置优先获取移动模型
                    showParameter.setFormId(mobilebillnumber);
                } else { // 若没有显式配置，则按单据编码推算移动模型
                    showParameter.setFormId(convertMobileBillNumber(number));
                }
                openStyle.setShowType(ShowType.Floating);
                break;
        }
        if (StringUtils.isNotBlank((String) getParameter().get("showtype"))) {
            // showtype must be the integer value of a ShowType; Integer.parseInt throws on
            // non-numeric text.
            openStyle.setShowType(ShowType.forValue(Integer.parseInt((String) getParameter().get("showtype"))));
        }
        if (StringUtils.isNotBlank((String) getParameter().get("targetkey"))) {
            openStyle.setTargetKey((String) getParameter().get("targetkey"));
        }
        showParameter.setOpenStyle(openStyle);
        getView().showForm(showParameter);
    }

    private String convertMobileBillNumber(String number) {
        FormConfig formConfig = FormMetadataCache.getFormConfig(number);
        // For a bill model the mobile form is number plus "_mob", so bill "abc" opens "abc_mob";
        // any other model type keeps the number unchanged.
        if ("bill".equals(formConfig.getModelType())) {
            return number + "_mob";
        }
        return number;
    }

    private Map<String, Class<?>> getShowParameterTypes() {
        // A new map is built on each call, and "mobiletreelist" shares the mobile list parameter
        // class.
        Map<String, Class<?>> ptypes = new HashMap<>(16);
        ptypes.put("form", FormShowParameter.class);
        ptypes.put("bill", BillShowParameter.class);
        ptypes.put("base", BaseShowParameter.class);
        ptypes.put("list", ListShowParameter.class);
        ptypes.put("report", ReportShowParameter.class);
        ptypes.put("parameter", ParameterShowParameter.class);
        ptypes.put("mobilebase", MobileBaseShowParameter.class);
        ptypes.put("mobilebill", MobileBillShowParameter.class);
        ptypes.put("mobileform", MobileFormShowParameter.class);
        ptypes.put("mobilelist", MobileListShowParameter.class);
        ptypes.put("mobiletreelist", MobileListShowParameter.class);
        return ptypes;
    }

}
