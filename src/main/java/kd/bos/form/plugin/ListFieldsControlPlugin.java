/*
 * Runs a list-settings dialog with three tabs: embedded column settings, an optional list-options
 * form, and a grid for choosing summary fields. When data is created, it embeds the
 * column-settings form in "tabletab" and builds the summary grid from the decimal columns. The
 * options form is embedded only when its tab is first selected. On OK it gathers the column
 * settings from the embedded view's IListColumnsSetting plugin, saves the checked summary fields
 * to user config and may add the serialized options. It then returns all of these to the parent
 * view and closes. The page cache links these events through the embedded page ids and the
 * option-tab init flag.
 */
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.ExchangeRateProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.parameter.ParameterShowParameter;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

public class ListFieldsControlPlugin extends AbstractFormPlugin implements TabSelectListener {
    private static final String KEY_CONTROL_TAB = "tabap";
    private static final String OPTIONTAB = "optiontab";
    private static final String ENTITYID = "entityId";
    /**
     * Page-cache keys holding the page ids of the embedded forms, so later requests such as the OK
     * click can find those views again.
     */
    private static final String LISTOPTIONPAGEID = "listOptionPageId";
    private static final String LISTCOLUMNSPAGEID = "listColumnsPageId";
    private static final String ISRESET = "isReset";
    private static final String SUMFIELDSENTRY = "sumfieldsentry";
    private static final String LISTFIELDKEY = "listFieldKey";
    private static final String CHECKED = "checked";

    private static final Log log = LogFactory.getLog(ListFieldsControlPlugin.class);

    /**
     * Without the tab listener tabSelected never runs, and the options form would never be
     * embedded.
     */
    @Override
    public void registerListener(EventObject e) {
        addItemClickListeners("advcontoolbarap");
        addClickListeners("btnok");
        addClickListeners("btncancel");
        Tab tab = (Tab) this.getControl("tabap");
        tab.addTabSelectListener(this);
        super.registerListener(e);
    }

    /**
     * Page-cache values are strings, and an absent key yields null; String.valueOf(null) gives
     * "null" and parseBoolean gives false, so the tab counts as not yet initialised.
     */
    private boolean isOptionTabInitComplete() {
        Object result = getPageCache().get("optiontabinit");
        return Boolean.parseBoolean(String.valueOf(result));
    }

    private void updateOpTabInitStatus(boolean status) {
        getPageCache().put("optiontabinit", String.valueOf(status));
    }

    /**
     * Tab的切换事件
     */
    @Override
    public void tabSelected(TabSelectEvent paramTabSelectEvent) {
        // The options form is embedded lazily and at most once per page, because the cached flag
        // short-circuits later selections.
        if (OPTIONTAB.equals(paramTabSelectEvent.getTabKey())) {
            //如果已处理过业务选项，则直接返回
            if (isOptionTabInitComplete()) {
                return;
            }
            String option = null;
            String formId = (String) this.getView().getFormShowParameter().getCustomParams().get(ENTITYID);
            FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
            if (formConfig == null) {
                log.info("entityId：{} 获取到表单的客户端显示配置对象为空。", formId);
                return;
            }
            // The form config's entity type id is passed to the options form as "bindformid".
            String entityId = formConfig.getEntityTypeId();
            // The list config is looked up by the id that getEntityId resolves, which itself goes
            // through the form config again.
            FormConfig listConfig = FormMetadataCache.getListFormConfig(this.getEntityId());
            if (listConfig != null) {
                option = listConfig.getListUserOption();
            }
            // When no option form is configured, or the dialog is not for a list, the flag stays
            // false, so each later selection repeats these lookups.
            if (StringUtils.isNotBlank(option) && this.isList()) {
                ParameterShowParameter parameter = new ParameterShowParameter();
                parameter.getOpenStyle().setShowType(ShowType.InContainer);
                parameter.setFormId(option);
                parameter.setCustomParam("bindformid",entityId);
                parameter.getOpenStyle().setTargetKey("option");
                // The page id is cached before showing so the OK handler and getOption can reach
                // this view with getViewNoPlugin.
                this.getPageCache().put(LISTOPTIONPAGEID, parameter.getPageId());
                this.getView().showForm(parameter);

                updateOpTabInitStatus(true);
            }
        }
    }

    /**
     * Hides the option tab for non-list use, embeds the column-settings form with all of this
     * dialog's custom params copied, then fills the summary grid.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        if (!isList()) {
            this.getView().setVisible(false, new String[]{OPTIONTAB});
        }

        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.setFormId("ide_listcolumnssetting");
        parameter.getOpenStyle().setTargetKey("tabletab");
        parameter.getCustomParams().putAll(getView().getFormShowParameter().getCustomParams());
        this.getPageCache().put(LISTCOLUMNSPAGEID, parameter.getPageId());
        this.getView().showForm(parameter);
        initGridControl();

        super.afterCreateNewData(e);
        // Reset after initGridControl, so the rows it writes do not count as changes to the model.
        this.getModel().setDataChanged(false);
    }

    /**
     * Hides the option tab when the entity has no list user option or the dialog is not for a
     * list. A missing entityId becomes the string "null" through String.valueOf.
     */
    @Override
    public void afterBindData(EventObject e) {
        String option = null;
        String formId =
            String.valueOf(this.getView().getFormShowParameter().getCustomParams().get(ENTITYID));
        FormConfig listConfig = FormMetadataCache.getListFormConfig(formId);
        if (listConfig != null) {
            option = listConfig.getListUserOption();
        }

        if (StringUtils.isBlank(option) || !this.isList()) {
            this.getView().setVisible(Boolean.FALSE, new String[] {OPTIONTAB});
        }
    }

    /**
     * Resolves the entityId custom param, which is a form id, into its entity type id through the
     * form config.
     */
    private String getEntityId() {
        String entityId = (String) this.getView().getFormShowParameter().getCustomParams().get(ENTITYID);
        entityId = FormMetadataCache.getFormConfig(entityId).getEntityTypeId();
        return entityId;
    }

    @Override
    public void click(EventObject evt) {
        Control ctl = (Control) evt.getSource();
        String key = ctl.getKey();
        // Lowercasing with a fixed English locale makes the key match case-insensitively, whatever
        // the server's default locale.
        switch (key.toLowerCase(Locale.ENGLISH)) {
        case "btnok":

            boolean isContainOption = false;
            // The options form gets its "parametersave" operation before anything is returned.
            // isContainOption turns true only if that view still exists, and only then is the
            // options map added to the result.
            if (isOptionTabInitComplete()) {
                //如果 “选项” 页签的子页已经渲染过，则需要调用下 页签确定事件
                String listOptionPageId = this.getPageCache().get(LISTOPTIONPAGEID);
                IFormView listOptionView = this.getView().getViewNoPlugin(listOptionPageId);
                if (listOptionView != null) {
                    listOptionView.invokeOperation("parametersave");
                    isContainOption = true;
                }
            }

            closeAndreturnData(isContainOption);
            break;
        case "btncancel":
            this.getView().close();
            break;
        default:
        }
    }

    /**
     * Turns the options view's data entity into a map. The binder includes non-database properties
     * and default values but leaves out complex properties. For non-list dialogs it returns an
     * empty map without touching the view.
     */
    private Map<String, Object> getOption() {
        String listOptionPageId = this.getPageCache().get(LISTOPTIONPAGEID);
        IFormView listOptionView = this.getView().getViewNoPlugin(listOptionPageId);
        if (isList()) {
            IDataModel optionModel = listOptionView.getService(IDataModel.class);
            DynamicObject dataEntity = optionModel.getDataEntity();
            DynamicObjectSerializationBinder binder =
                new DynamicObjectSerializationBinder(dataEntity.getDynamicObjectType());
            binder.setOnlyDbProperty(false);
            binder.setSerializeDefaultValue(true);
            DcJsonSerializer jser = new DcJsonSerializer(binder);
            jser.setSerializeComplexProperty(false);
            return jser.serializeToMap(dataEntity, null);
        }
        return new HashMap<>();
    }

    /**
     * An absent param means false. Otherwise its string form is parsed, so "true" in any letter
     * case enables custom sums.
     */
    private boolean isEnableCustomSum() {
        return this.getView().getFormShowParameter().getCustomParams().get("isEnableCustomSum") == null ? false
            : Boolean.parseBoolean(this.getView().getFormShowParameter().getCustomParams().get("isEnableCustomSum").toString());
    }

    private boolean isList() {
        return this.getView().getFormShowParameter().getCustomParams().get("isList") == null ? false
            : Boolean.parseBoolean(this.getView().getFormShowParameter().getCustomParams().get("isList").toString());
    }

    /**
     * Returns the first plugin of the given view that implements IListColumnsSetting, or null when
     * none does.
     */
    private IListColumnsSetting getListColumnsSetting(IFormView editForm) {
        FormViewPluginProxy pluginProxy =
            editForm.getService(FormViewPluginProxy.class);
        IListColumnsSetting listColumnsSetting = null;
        for (IFormPlugin plugin : pluginProxy.getPlugIns()) {
            if (plugin instanceof IListColumnsSetting) {
                listColumnsSetting = (IListColumnsSetting) plugin;
                break;
            }
        }
        return listColumnsSetting;
    }

    /**
     * Falls back to an empty scheme id when the param is absent.
     */
    private String getSchemeId() {
        return this.getView().getFormShowParameter().getCustomParams().get("schemeId") != null
            ? this.getView().getFormShowParameter().getCustomParams().get("schemeId")
                .toString()
            : "";
    }

    /**
     * Builds the map returned to the parent. It merges the column settings and adds
     * "userSummaryFields", plus "listOption" when isContainOption is true. Summary fields are
     * saved to user config first, before the column view is read.
     */
    private void closeAndreturnData(boolean isContainOption) {
        Map<String, Object> listConfig = new HashMap<>();
        List<String> saveUserSummaryFieldsSetting = saveUserSummaryFieldsSetting();
        String listColumnsPageId = this.getPageCache().get(LISTCOLUMNSPAGEID);
        if (listColumnsPageId != null) {
            IFormView listColumnsView = this.getView().getView(listColumnsPageId);
            IListColumnsSetting listColumnsSetting = this.getListColumnsSetting(listColumnsView);
            if (listColumnsSetting != null) {
                Map<String, Object> map = listColumnsSetting.saveListColumnsSetting(getSchemeId());
                if (map != null) {
                    listConfig.putAll(map);
                }
            }
            // The column view is closed and its page id removed from the cache, so a later OK
            // skips this branch.
            listColumnsView.close();
            this.getPageCache().remove(LISTCOLUMNSPAGEID);
        }

        listConfig.put("userSummaryFields", saveUserSummaryFieldsSetting);

        if (isContainOption) {
            listConfig.put("listOption", this.getOption());
        }
        this.getView().returnDataToParent(listConfig);
        this.getView().close();
    }

    /**
     * Collects the field names of checked rows in grid order and saves them per user under the
     * UserSummaryFieldsKey param. For example, rows amount (checked) and qty (unchecked) store
     * ["amount"] as JSON.
     */
    private List<String> saveUserSummaryFieldsSetting() {
        List<String> fieldNames = new ArrayList<>();
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity(SUMFIELDSENTRY);
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            String fieldname = dynamicObject.getString("fieldname");
            Boolean checked = dynamicObject.getBoolean("checked");
            if (checked) {
                fieldNames.add(fieldname);
            }
        }

        String userSummaryFieldsKey = getUserSummaryFieldsKey();
        // When nothing is checked the setting is cleared rather than saved as an empty list.
        // createSumFieldsEntry then reads it as blank and falls back to the default summary
        // fields.
        if (fieldNames.isEmpty()) {
            UserConfigServiceHelper.clearSetting(Long.parseLong(RequestContext.get().getUserId()),
                userSummaryFieldsKey);
        } else {
            UserConfigServiceHelper.setSetting(Long.parseLong(RequestContext.get().getUserId()),
                userSummaryFieldsKey, SerializationUtils.toJsonString(fieldNames));
        }
        return fieldNames;
    }

    private String getListFieldsControlKey() {
        return this.getView().getFormShowParameter().getCustomParams().get("ListFieldsControlKey")
            .toString();
    }

    private String getUserSummaryFieldsKey() {
        return this.getView().getFormShowParameter().getCustomParams().get("UserSummaryFieldsKey")
            .toString();
    }

    /**
     * A single "SummaryFieldId" param takes precedence. Otherwise a "SummaryFieldIds" map is read;
     * for example {summaryFieldIds:[{f:"amount"},{f:"qty"}]} gives [amount, qty]. With neither
     * param the list is empty.
     */
    private List<String> getSummaryFieldIds() {
        List<String> finalsummaryFieldIds = new ArrayList<>(10);
        Object summaryFieldId = this.getView().getFormShowParameter().getCustomParams().get("SummaryFieldId");
        Object summaryFieldIds = this.getView().getFormShowParameter().getCustomParams().get("SummaryFieldIds");
        if (summaryFieldId != null) {
            finalsummaryFieldIds.add(summaryFieldId.toString());
        } else if (summaryFieldIds instanceof Map) {
            Map<String, Object> summaryFieldMap = (Map<String, Object>) summaryFieldIds;
            List<Map<String, String>> summaryFields = (List<Map<String, String>>) summaryFieldMap.get("summaryFieldIds");
            for (Map<String, String> summaryField : summaryFields) {
                finalsummaryFieldIds.add(summaryField.get("f"));
            }
        }
        return finalsummaryFieldIds;
    }

    /**
     * Fields hidden by product settings form a blacklist, and the factory columns, including
     * nested ones, are reduced to candidate sum fields.
     */
    private void initGridControl() {
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(getEntityId());
        Set<String> blackFieldSet = new HashSet<>(getProductFilterField());
        List<Map<String, Object>> factorySetColumns = getFactorySetColumns();
        List<Map<String, Object>> filterColumns = new ArrayList<>();
        for (Map<String, Object> listColumn : factorySetColumns) {
            getSumFilterColumns(mainEntityType, blackFieldSet, filterColumns, listColumn);
        }

        // The summary tab is shown only when custom sums are enabled and at least one column
        // qualifies; otherwise the whole tab is hidden.
        if (isEnableCustomSum() && !filterColumns.isEmpty()) {
            createSumFieldsEntry(filterColumns);
        } else {
            this.getView().setVisible(false, new String[]{"sumfieldstab"});
        }

    }

    /**
     * Walks the columns depth-first. A column qualifies when its field is a DecimalProp, has a
     * non-empty alias, is not an exchange rate, is not blacklisted, and does not sit under a
     * basedata field.
     */
    private static void getSumFilterColumns(MainEntityType mainEntityType, Set<String> blackFieldSet, List<Map<String, Object>> filterColumns,
                                     Map<String, Object> listColumn) {
        String fieldName = (String) listColumn.get(LISTFIELDKEY);
        FilterField filterField = FilterField.create(mainEntityType, fieldName);
        if (filterField != null) {
            IDataEntityProperty fieldProp = filterField.getFieldProp();
            if (fieldProp instanceof DecimalProp
                && !filterField.isFieldPropAliasEmpty()
                && !(fieldProp instanceof ExchangeRateProp)
                && (blackFieldSet.isEmpty() || !blackFieldSet.contains(fieldName))
                && !(filterField.getLatestParent() instanceof IBasedataField)) {
                filterColumns.add(listColumn);
            }
        }
        // Child "items" are visited whether or not the parent qualified, so group columns still
        // contribute their decimal children.
        List<Map<String, Object>> items = (List<Map<String, Object>>) listColumn.get("items");
        if (items != null) {
            for (Map<String, Object> item : items) {
                getSumFilterColumns(mainEntityType, blackFieldSet, filterColumns, item);
            }
        }
    }

    private List<Map<String, Object>> getFactorySetColumns() {
        return (List<Map<String, Object>>) this.getView().getFormShowParameter().getCustomParams()
            .get("factorySetColumns");
    }

    /**
     * Rebuilds the summary grid, one row per candidate column, with its key, caption and checked
     * state.
     */
    private void createSumFieldsEntry(List<Map<String, Object>> properties) {
        List<String> userSummaryFields = new ArrayList<>();
        String setting = this.getModel().getCurrUserSetting(getUserSummaryFieldsKey());
        if (StringUtils.isNotBlank(setting)) {
            userSummaryFields = SerializationUtils.fromJsonStringToList(setting, String.class);
        }
        List<String> summaryFieldIds = getSummaryFieldIds();

        // Existing rows are deleted first, so rebuilding never leaves duplicates.
        this.getModel().deleteEntryData(SUMFIELDSENTRY);
        this.getModel().batchCreateNewEntryRow(SUMFIELDSENTRY, properties.size());
        List<String> filterFields = getProductFilterField();
        int rowIndex = 0;

        for (Map<String, Object> entityProperty : properties) {
            String name = (String) entityProperty.get(LISTFIELDKEY);
            String displayName = entityProperty.get("caption").toString();

            // rowIndex advances only for written rows, so a skipped blacklisted name leaves no gap
            // between filled rows.
            if (filterFields.contains(name)) {
                continue;
            }
            this.getModel().setValue("fieldname",name, rowIndex);
            this.getModel().setValue("fieldcaption", displayName, rowIndex);
            // Saved user settings win unless they are empty while defaults exist. For example,
            // saved [] with defaults [amount] checks only amount; saved [qty] checks only qty;
            // with both empty every row is unchecked.
            if (!(userSummaryFields.isEmpty() && !summaryFieldIds.isEmpty())) {
                this.getModel().setValue("checked", userSummaryFields.contains(name), rowIndex);
            } else {
                this.getModel().setValue("checked", summaryFieldIds.contains(name), rowIndex);
            }
            rowIndex++;
        }
    }

    /**
     * Asks the product setting service which fields of this entity are hidden for the current
     * product; this list is used as the blacklist for sum fields.
     */
    private List<String> getProductFilterField() {
        ProductSettingService service = ServiceFactory.getService(ProductSettingService.class);
        return service.getFormDisVisitField(this.getEntityId());
    }

}
