/*
 * Drives a mobile list F7 shown inside a tab page. It keeps a selected-count label in step with
 * the list, offers two ways to clear the selection, and makes a panel that opens a modal
 * "bos_moblisttabf7selected" form listing the chosen rows. The confirm button and that panel are
 * enabled only as the current selection allows. When the list shows bill types, clicking a
 * different bill type whose layout maps to a mobile form asks for confirmation; on Yes the parent
 * bill is reopened in place with that form, and the selection is returned to the parent. The page
 * cache carries the search-box state for the frequent-data panel and the rows waiting on that
 * confirmation.
 */
package kd.bos.form.plugin.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.LayoutControlInfo;
import kd.bos.entity.SelectedDisplayField;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.events.AfterBindDataEvent;
import kd.bos.form.events.AfterBindDataListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ORMUtil;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.list.MulBdPermUtil;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.mvc.list.MobileListView;

/**
 * 移动端TabPage里的列表F7插件
 */
public class MobTabF7Plugin extends AbstractMobF7Plugin {

    /**
     * FLEX_PANEL_AP_1 is both the panel whose click opens the selected-rows form and the control
     * enabled only while rows are selected.
     */
    private static final String FLEX_PANEL_AP_1 = "flexpanelap1";
    private static final String BOS_MOB_LIST_TAB_F7_SELECTED = "bos_moblisttabf7selected";
    private static final String PAGE_ID = "pageId";
    private static final String IS_MULTI_SELECT = "isMultiSelect";
    private static final String SELECTED_DISPLAY_FIELD = "selectedDisplayField";
    private static final String LB_SEL = "lbsel";
    private static final String LBL_CLEAR = "lblclear";
    private static final String LBL_CLEAR_1 = "lblclear1";
    private static final String CONFIRM = "confirm";
    private static final String FLEX_CLEAR = "flexclear";
    private static final String SHOW_FREQUENT_PANEL = "showFrequentPanel";
    private static final String BOS_FORM_BUSINESS = "bos-form-business";

    @Override
    public void registerListener(EventObject e) {
        // billList and lbsel are captured by the listeners below, so every handler updates the
        // same list and count label.
        BillList billList = this.getControl("billlistap");
        Label lbsel = this.getControl(LB_SEL);
        Label lbclear = this.getControl(LBL_CLEAR);
        Container flexPanel = this.getControl(FLEX_PANEL_AP_1);
        // Panel clicks are routed to this plugin's click method.
        flexPanel.addClickListener(this);
        if (lbclear != null) {
            // This clear label removes the whole selection only when no originFormId was passed;
            // otherwise rows the user lacks permission on are kept.
            lbclear.addClickListener(new ClickListener() {
                @Override
                public void click(EventObject evt) {
                    if (billList != null) {
                        // 获取到打开F7前的列表formid
                        FormShowParameter showParameter = getView().getFormShowParameter();
                        String parentFormId = (String) showParameter.getCustomParam("originFormId");
                        if (parentFormId == null) {
                            billList.clearSelection();
                        } else {
                            // An id ending in "_mob" is mapped to its entity type id and written
                            // back, so later reads of originFormId see the entity type id.
                            if (parentFormId.endsWith("_mob")) {
                                FormConfig mobileConfig = FormMetadataCache.getFormConfig(parentFormId);
                                parentFormId = mobileConfig.getEntityTypeId();
                            }
                            showParameter.setCustomParam("originFormId", parentFormId);

                            // 获取billlist中没有查看权限的数据
                            ListSelectedRowCollection collection = billList.getSelectedRows();
                            List<Object> pks = collection.stream().map(c -> c.getPrimaryKeyValue())
                                    .collect(Collectors.toList());

                            // The "items" entry of the result holds primary keys the user may not
                            // remove. When it is present and non-empty, those keys go to
                            // restoreUnRemovablePks instead of clearing everything.
                            Map<String, Object> result =
                                    MulBdPermUtil.getAblePkIdsForMulBdProp(getView(), pks);

                            List<String> unauthorizedDatas = new ArrayList<>();
                            if (result != null && result.get("items") != null) {
                                unauthorizedDatas = (ArrayList) result.get("items");
                            }
                            if (!unauthorizedDatas.isEmpty()) {
                                // 恢复未被清除的数据
                                billList.restoreUnRemovablePks(unauthorizedDatas);
                            } else {
                                billList.clearSelection();
                            }
                        }
                        // After clearing, the counter shows what survived; for example, two kept
                        // rows show "2". Confirm is disabled when input is mandatory, and the
                        // panel is disabled only when nothing is left.
                        lbsel.setText(String.format("%s", billList.getSelectedRows().size()));
                        if (isMustInput()) {
                            getView().setEnable(false, CONFIRM);
                        }
                        if (billList.getSelectedRows().size() == 0) {
                            getView().setEnable(false, FLEX_PANEL_AP_1);
                        }
                    }
                }
            });
        }

        Label lbclear1 = this.getControl(LBL_CLEAR_1);
        if (lbclear1 != null) {
            // This second clear label always clears everything. In single-select mode it also
            // returns lookup data at once, acting as a confirm with an empty selection.
            lbclear1.addClickListener(new ClickListener() {
                @Override
                public void click(EventObject evt) {
                    if (billList != null) {
                        billList.clearSelection();
                        lbsel.setText(String.format("%s", billList.getSelectedRows().size()));
                        // 选中清空，相当于清空后确定按钮触发
                        if (!MobTabF7Plugin.this.isMultiSelect()) {
                            ((IListView) MobTabF7Plugin.this.getView()).returnLookupData();
                        }
                        getView().setEnable(false, FLEX_PANEL_AP_1);
                    }
                }
            });
        }

        billList.addListRowClickListener(this);

        // After every data bind, the panel state and the counter follow the list's current
        // selection.
        billList.addAfterBindDataListener(new AfterBindDataListener() {
            @Override
            public void afterBindData(AfterBindDataEvent evt) {
                changeSelectedEnable(FLEX_PANEL_AP_1);
                lbsel.setText(String.format("%s", billList.getSelectedRows().size()));

            }
        });

        super.registerListener(e);

    }

    @Override
    public void listRowClick(ListRowClickEvent event) {
        // A true result means a confirm prompt is showing and the event is already cancelled, so
        // the confirm status, the panel and the parent handler are all skipped.
        if (switchBilltype(event)) {
            // 如果还需要切换到另一个界面，就先不执行默认的处理了
            return;
        }

        // The confirm button and the panel are refreshed before the parent's row-click handling
        // runs.
        this.changeConfirmStatus(CONFIRM);
        this.changeSelectedEnable(FLEX_PANEL_AP_1);
        super.listRowClick(event);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // Only the bill-type switch prompt is handled here. Yes may reopen the parent, then
        // returns the cached rows and closes; Cancel only closes; any other result leaves the F7
        // open.
        if ("switchbilltype".equals(event.getCallBackId())) {
            if (event.getResult() == MessageBoxResult.Yes) {
                // The custom value is the JSON map written by prompt; the parent is reopened only
                // when it carries a non-blank formId.
                Map<String, String> customVauleMap =
                        SerializationUtils.fromJsonString(event.getCustomVaule(), Map.class);
                if (customVauleMap != null && StringUtils.isNotBlank(customVauleMap.get("formId"))) {
                    Object billTypeId = customVauleMap.get("billTypeId");
                    String formId = customVauleMap.get("formId");
                    showLayoutForm(formId, billTypeId);
                }

                // 处理后续事件
                getView().returnDataToParent(SerializationUtils.fromJsonString(
                        getPageCache().get("billTypeClientArgs"), ListSelectedRowCollection.class));
                // The rows come from the page cache entry written by prompt, so they are the rows
                // clicked before the dialog appeared.
                getView().close();
            } else if (event.getResult() == MessageBoxResult.Cancel) {
                getView().close();
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // The "flexclear" area is hidden for multi-select and for mandatory input.
        if (this.isMultiSelect() || this.isMustInput()) {
            this.getView().setVisible(false, FLEX_CLEAR);
        }
        this.changeConfirmStatus(CONFIRM);
        this.changeSelectedEnable("flexpanelap1");
        super.afterBindData(e);
        // The frequent-data panel is shown after the parent's bind handling.
        showFrequentPanel();
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        // Only the panel key is handled. It opens the selected-rows form only when the list was
        // shown with MobileListShowParameter, passing the display field, this page id and the
        // multi-select flag.
        if (FLEX_PANEL_AP_1.equals(key)) {
            if (getView().getFormShowParameter() instanceof MobileListShowParameter) {
                MobileListShowParameter listShowParameter =
                        (MobileListShowParameter) getView().getFormShowParameter();
                SelectedDisplayField selectedDisplayField =
                        listShowParameter.getSelectedDisplayField();
                MobileFormShowParameter parameter = new MobileFormShowParameter();
                parameter.setFormId(BOS_MOB_LIST_TAB_F7_SELECTED);
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                parameter.setCustomParam(SELECTED_DISPLAY_FIELD, selectedDisplayField);
                parameter.setCustomParam(PAGE_ID, listShowParameter.getPageId());
                parameter.setCustomParam(IS_MULTI_SELECT, this.isMultiSelect());
                this.getView().showForm(parameter);
            }
        }

    }

    private void showFrequentPanel() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The cast assumes the show parameter is a ListShowParameter. Nothing is sent unless
        // isShowFrequent is set.
        ListShowParameter showParameter = (ListShowParameter) formShowParameter;
        if (showParameter.isShowFrequent()) {
            Map<String, Object> showFrequentMap = new HashMap<>();
            showFrequentMap.put("type", showParameter.getBillFormId());
            if (isMultiSelect()) {
                showFrequentMap.put("isMulti", true);
            }
            // 搜索框有内容时不显示常用数据面板
            String showFrequentPanel = this.getPageCache().get(SHOW_FREQUENT_PANEL);
            // A missing cache entry or "true" leaves "show" out. For example, a multi-select list
            // with search text sends type, isMulti true and show false.
            if ("false".equals(showFrequentPanel)) {
                showFrequentMap.put("show", false);
            }
            IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
            proxy.invokeControlMethod("billlistap", "showFrequentPanel",
                    new Object[] {showFrequentMap});
        }
    }

    @Override
    public void mobileSearchTextChange(MobileSearchTextChangeEvent args) {
        // 记录搜索框是否为空，用于控制常用数据面板的显示
        String text = args.getText();
        // Null or empty text counts as an empty search box.
        if (StringUtils.isEmpty(text)) {
            this.getPageCache().put(SHOW_FREQUENT_PANEL, "true");
        } else {
            this.getPageCache().put(SHOW_FREQUENT_PANEL, "false");
        }
        super.mobileSearchTextChange(args);
    }

    /**
     * 如是单据类型，根据单据类型配置的单据布局，切换到单据布局对应的移动端单据、移动端列表；
     * 
     * @param event
     * @return boolean 是否有业务逻辑处理
     */
    private boolean switchBilltype(ListRowClickEvent event) {
        // Only the bill-type list can trigger a switch; every other list keeps the default
        // row-click handling.
        if (!isBosBilltype()) {
            return false;
        }

        ListSelectedRowCollection rows = event.getListSelectedRowCollection();
        // An empty collection, including one carrying the clear flag when the user cleared the
        // value, needs no switch and takes the default handling.
        if (rows == null || rows.isEmpty()) {
            return false;
        }

        // The collection holds at least one row here, so get(0) is safe.
        ListSelectedRow newValue = rows.get(0);
        // The new id is the first clicked row's primary key, and a blank id stops the switch.
        String newId = newValue.getPrimaryKeyValue().toString();
        if (StringUtils.isBlank(newId)) {
            return false;
        }

        // The old id is the first preselected row passed in the show parameter, or "" when there
        // is none.
        ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
        ListSelectedRowCollection oldRows = listShowParameter.getListSelectedRowCollection();
        String oldId = "";
        if (oldRows != null && oldRows.size() > 0) {
            ListSelectedRow oldValue = oldRows.get(0);
            oldId = oldValue.getPrimaryKeyValue().toString();
        }

        // 与上次值不一致时才切换
        if (!newId.equalsIgnoreCase(oldId) && LayoutControlInfo.isBillTypeLayout()) {
            // 获取表单ID
            Map<String, String> resultMap = ORMUtil.getFormIdByBillTypeId(Long.parseLong(newId), true);
            // Long.parseLong throws for a non-numeric id. The lookup's formId is the form the new
            // bill type's layout points to.
            String formId = resultMap.get("formId");
            // No switch happens when there is no target form, or when the parent already shows
            // that form.
            if (StringUtils.isNotBlank(formId)
                    && !StringUtils.equals(formId, getView().getParentView().getFormShowParameter().getFormId())) {

                // A switch is needed if the new bill type maps to a mobile form. If it does not, a
                // switch is still needed when the old bill type mapped to one, which covers moving
                // off a mobile layout.
                boolean switchbilltype = false;
                if (Boolean.parseBoolean(resultMap.get("isMobFormId"))) {
                    switchbilltype = true;
                } else if (StringUtils.isNotBlank(oldId)) {
                    resultMap = ORMUtil.getFormIdByBillTypeId(Long.parseLong(oldId), true);
                    if (Boolean.parseBoolean(resultMap.get("isMobFormId"))) {
                        switchbilltype = true;
                    }
                }

                // prompt runs, the click event is cancelled, and true is returned, so listRowClick
                // stops.
                if (switchbilltype) {
                    prompt(formId, newId, rows);
                    // 阻止页面按默认方式处理
                    event.setCancel(true);
                    return switchbilltype;
                }
            }
        }

        return false;
    }

    private boolean isBosBilltype() {
        // True only when the view is a MobileListView whose bill form id is "bos_billtype".
        if ((getView() instanceof MobileListView)
                && ("bos_billtype".equals(((MobileListView) getView()).getBillFormId()))) {
            return true;
        }

        return false;
    }

    private void prompt(String formId, String billTypeId, ListSelectedRowCollection rows) {
        // The clicked rows are cached as JSON so confirmCallBack can return them after the dialog
        // closes. formId and billTypeId travel as the confirm's custom value.
        getPageCache().put("billTypeClientArgs", SerializationUtils.toJsonString(rows));

        Map<String, String> callbackValue = new HashMap<>();
        callbackValue.put("formId", formId);
        callbackValue.put("billTypeId", billTypeId);
        // The callback id "switchbilltype" is what confirmCallBack matches.
        getView().showConfirm(
                ResManager.loadKDString("单据类型切换，将清除单据信息，是否确认切换？", "MobTabF7Plugin_0", BOS_FORM_BUSINESS, new Object[0]),
                null, MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                new ConfirmCallBackListener("switchbilltype", this), null, SerializationUtils.toJsonString(callbackValue));
    }

    /**
     * 通过不同的单据布局，关联出来不同的移动端单据视图
     * 
     * @param formId
     * @param billTypePkId
     */
    private void showLayoutForm(String formId, Object billTypePkId) {
        // 使用父页面原有的容器打开
        IFormView parentView = getView().getParentView();

        // The cast assumes the parent was opened with MobileBillShowParameter, whose own object is
        // changed and reused.
        MobileBillShowParameter billShowParameter =
                (MobileBillShowParameter) parentView.getFormShowParameter();

        // Plugins are read before setFormConfig replaces the config, so the old config's dynamic
        // plugins can be re-added as custom plugins.
        List<Plugin> plugins = billShowParameter.getFormConfig().getPlugins();

        billShowParameter.setFormId(formId);
        billShowParameter.setBillTypeId(String.valueOf(billTypePkId));
        billShowParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
        // The main org from the parent model is passed on; it may be null.
        billShowParameter.setCustomParam("mainOrgId", getMainOrgId());

        // 刷新配置以应用到对应的移动单据
        billShowParameter.setFormConfig(FormMetadataCache.getFormConfig(formId));
        for (Plugin plugin : plugins) {
            if (plugin.isDynamicPlugin()) {
                billShowParameter.addCustPlugin(plugin.getClassName());
            }
        }
        // 标记打开方式
        Map<String, Object> customParams = billShowParameter.getCustomParams();
        // The custom param "bos_call_source_type" marks that this open came from the bill-type
        // switch.
        customParams.put("bos_call_source_type", "billType_showLayoutForm");
        // The form is shown from the parent view with InCurrentForm, so it replaces the parent's
        // content rather than opening a new page.
        parentView.showForm(billShowParameter);
    }

    private Long getMainOrgId() {
        // Null is returned when the parent entity has no main org property or the field is empty;
        // otherwise the org's primary key is cast to Long.
        IDataModel parentModel = getView().getParentView().getModel();

        MainOrgProp mainOrgProperty =
                ((BillEntityType) parentModel.getDataEntityType()).getMainOrgProperty();

        if (mainOrgProperty == null) {
            return null;
        }
        DynamicObject mainOrg = (DynamicObject) parentModel.getValue(mainOrgProperty.getName());
        return mainOrg == null ? null : (Long) mainOrg.getPkValue();
    }

    private void changeSelectedEnable(String name) {
        // The inner view is used, and the named control is enabled exactly when hasSelectedRows is
        // true.
        IFormView interView = this.getInterView();
        if (!hasSelectedRows()) {
            interView.setEnable(false, name);
        } else {
            interView.setEnable(true, name);
        }
    }

}
