/*
 * Keeps a summary text field and a JSON detail field of a hover menu in step. Clicking the summary
 * opens the editor form modally and passes the detail JSON as a custom parameter. When the editor
 * closes, the returned list is stored as JSON and the summary is rebuilt from it. The summary is
 * also rebuilt when new data is created, and clearing the summary empties the detail.
 */
package kd.bos.form.plugin.param;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class CustomHoverMenuParamPlugin extends AbstractFormPlugin {

    private static final String CUSTOM_HOVER_MENU = "customhovermenu";
    private static final String CUSTOM_HOVER_MENU_DETAIL = "customhovermenudetail";

    @Override
    public void afterCreateNewData(EventObject e) {
        updateCustomHoverMenu();
    }

    /**
     * The summary is each item's header in the current language, taken from its non-empty
     * multilingual map when present and from the plain header otherwise, joined by single spaces;
     * headers "A" and "B" give "A B". An empty JSON array "[]" clears the summary, while blank
     * detail leaves it untouched.
     */
    private void updateCustomHoverMenu() {
        String customHoverMenuDetailStr = (String) this.getModel().getValue(CUSTOM_HOVER_MENU_DETAIL);
        if ("[]".equals(customHoverMenuDetailStr)) {
            this.getModel().setValue(CUSTOM_HOVER_MENU, "");
        } else if (StringUtils.isNotBlank(customHoverMenuDetailStr)) {
            List<Map<String, Object>> list = SerializationUtils.fromJsonStringToList(customHoverMenuDetailStr, Map.class);
            if (list.isEmpty()) {
                return;
            }
            String customHoverMenuSummaryStr = list.stream().map(m -> {
                Map<String, String> mulilangheader = (Map<String, String>) m.get("mulilangheader");
                if (mulilangheader != null && mulilangheader.size() > 0) {
                    ILocaleString localeStr = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(mulilangheader), LocaleString.class);
                    return localeStr.getLocaleValue();
                }
                return (String) m.get("header");
            }).collect(Collectors.joining(" "));
            this.getModel().setValue(CUSTOM_HOVER_MENU, customHoverMenuSummaryStr);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        addClickListeners(CUSTOM_HOVER_MENU);

    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (CUSTOM_HOVER_MENU.equals(key)) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("bos_customhovermenu");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            CloseCallBack callBack = new CloseCallBack(this, CUSTOM_HOVER_MENU_DETAIL);
            formShowParameter.setCloseCallBack(callBack);
            // The editor reads this value in its afterCreateNewData to fill its grids.
            formShowParameter.setCustomParam(CUSTOM_HOVER_MENU_DETAIL, this.getModel().getValue(CUSTOM_HOVER_MENU_DETAIL));
            this.getView().showForm(formShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // Null return data, as when the editor is closed without OK, keeps the stored detail.
        if (CUSTOM_HOVER_MENU_DETAIL.equals(e.getActionId()) && e.getReturnData() != null) {
            this.getModel().setValue(CUSTOM_HOVER_MENU_DETAIL, SerializationUtils.toJsonString(e.getReturnData()));
            updateCustomHoverMenu();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        if (CUSTOM_HOVER_MENU.equals(propName)) {
            Object customhovermenu = this.getModel().getValue(CUSTOM_HOVER_MENU);
            // A cleared summary also drops the detail, so the editor next gets no custom parameter
            // and shows its grids as created.
            if (StringUtils.isBlank(customhovermenu)) {
                this.getModel().setValue(CUSTOM_HOVER_MENU_DETAIL, null);
            }

        }
    }
}
