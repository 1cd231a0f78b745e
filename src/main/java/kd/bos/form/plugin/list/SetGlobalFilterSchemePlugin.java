/*
 * Edits a global filter scheme. The user picks a form (formid) and then a scheme whose F7 is
 * limited to that form. Picking a scheme loads it into the bill view; afterBindData then ends
 * init, restores the scheme and sets isfixed to true. schemeId and hasInit carry state between
 * propertyChanged and afterBindData. When Confirm is clicked with isdefault checked and the form
 * already has a default, the user is asked first, and Yes writes the default and invokes save.
 */
package kd.bos.form.plugin.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.filter.GlobalFilterSchemeQuery;
import kd.bos.filter.GlobalFilterSchemeWriter;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 设置全局过滤方案
 */

public class SetGlobalFilterSchemePlugin  extends AbstractFormPlugin {

    private static final String ISDEFAULT = "isdefault";
    private static final String SCHEME = "scheme";
    private static final String FORMID_ID = "formid_id";
    private static final String BTCONFIRM = "btconfirm";
    private static final String BOS_FORM_BUSINESS = "bos-form-business";

    /**
     * Captured in propertyChanged when a scheme is chosen, and reapplied in afterBindData after
     * the load has replaced the data.
     */
    private Object schemeId;
    /**
     * Once true, scheme changes no longer reload the view and the afterBindData step is not
     * repeated.
     */
    private boolean hasInit;

    @Override
    public void registerListener(EventObject e) {
        BasedataEdit basedataEdit = this.getControl(SCHEME);
        basedataEdit.addBeforeF7SelectListener(new BeforeF7SelectListener() {
            @Override
            public void beforeF7Select(BeforeF7SelectEvent event) {
                // The scheme F7 is blocked while formid_id is "", unless the selection comes from
                // setItemByNumber.
                if (!"setItemByNumber".equals(event.getSourceMethod()) && getModel().getValue(FORMID_ID).equals("")){
                    event.setCancel(true);
                    getView().showMessage(ResManager.loadKDString( "选择表单后，才能选择过滤方案",
                            "SetGlobalFilterSchemePlugin_0", BOS_FORM_BUSINESS));
                } else {
                    String number = getFormNumber();
                    // With no referenced form, the page cache gets "formNumber" = "null" and no
                    // filter is added.
                    if (number == null) {
                        getView().getPageCache().put("formNumber", "null");
                       return;
                    }
                    // Restricts the schemes to those whose form.id equals the selected form's
                    // number.
                    QFilter filter = new QFilter("form.id", "=", number);
                    // 构造过滤条件。
                    List<QFilter> filterlist = new ArrayList<>(10);
                    filterlist.add(filter);
                    event.setCustomQFilters(filterlist);
                }
            }
        });
        this.addClickListeners(BTCONFIRM);
        super.registerListener(e);
    }

    private String getFormNumber() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject dynamicObject = dataEntity.getDynamicObject("formid");
        if (dynamicObject == null) {
            return null;
        }
        return dynamicObject.getString("number");
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        Control control = (Control) evt.getSource();
        if (BTCONFIRM.equals(control.getKey()) && (Boolean) getModel().getValue(ISDEFAULT)) {
            if (GlobalFilterSchemeQuery.isGlobalFilterSchemeToDefault((String) getModel().getValue(FORMID_ID))) {
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(BTCONFIRM, this);
                this.getView().showConfirm(ResManager.loadKDString(
                        "所选表单已存在默认方案，继续提交系统会自动覆盖原有默认方案，是否确认提交？",
                        "SetGlobalFilterSchemePlugin_1", BOS_FORM_BUSINESS),
                        MessageBoxOptions.YesNo, ConfirmTypes.Delete, confirmCallBacks);
                // Cancelling the click makes the save go only through confirmCallBack, after the
                // user answers Yes.
                evt.setCancel(true);
            }
        }

        super.click(evt);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if(StringUtils.equalsIgnoreCase(BTCONFIRM, messageBoxClosedEvent.getCallBackId()) &&
                messageBoxClosedEvent.getResult() == MessageBoxResult.Yes){
            GlobalFilterSchemeWriter.setGlobalFilterSchemeToDefault((String) getModel().getValue(FORMID_ID));
            // The default is written for the form first; then the save operation runs on this
            // view.
            this.getView().invokeOperation("save");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only before init completes does a scheme choice reload the view with that scheme's data.
        if (SCHEME.equals(e.getProperty().getName()) && !hasInit) {
            schemeId = getModel().getValue("scheme_id");
            if (StringUtils.isNotBlank(schemeId)) {
                ((IBillView)this.getView()).load(schemeId);
            }
        } else if ("formid".equals(e.getProperty().getName())){
            // Changing the form resets the scheme by setting its id to 0.
            getModel().setItemValueByID(SCHEME, 0);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // setItemValueByID below fires propertyChanged again, but hasInit is already true, so the
        // view does not reload a second time.
        if (!hasInit && StringUtils.isNotBlank(schemeId)) {
            hasInit = true;
            this.getModel().endInit();

            this.getModel().setItemValueByID(SCHEME, schemeId);
            this.getModel().setValue("isfixed", true);
        }
    }
}
