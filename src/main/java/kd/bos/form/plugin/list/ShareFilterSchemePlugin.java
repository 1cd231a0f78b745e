/*
 * On new data, preselects the scheme from the schemeid custom parameter. The user F7 excludes the
 * current user and passes any externalUserType parameter on to the F7 page.
 */
package kd.bos.form.plugin.list;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 共享方案
 */
public class ShareFilterSchemePlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        BasedataEdit basedataEdit = getControl("userfield");
        basedataEdit.addBeforeF7SelectListener(event ->{
            // The current user id is parsed as a long and excluded, so a scheme cannot be shared
            // with oneself.
            event.addCustomQFilter(new QFilter("id", "<>", Long.parseLong(RequestContext.get().getUserId())));
            Object externalUserType = getView().getFormShowParameter().getCustomParam("externalUserType");
            // externalUserType is forwarded only when this form received it.
            if (externalUserType != null){
                event.getFormShowParameter().setCustomParam("externalUserType", externalUserType);
            }
        });
        super.registerListener(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object schemeId = formShowParameter.getCustomParam("schemeid");
        this.getModel().setItemValueByID("scheme", schemeId);
        super.afterCreateNewData(e);
    }

}
