/*
 * Lets a user build an ordered list of sort fields for a list and keeps it per user and per list
 * scheme. When the form's data is created, the field dropdown is filled from the caller's
 * "multiSortFields" custom param, and any saved setting is then loaded into the entry grid.
 * saveSortSetting reads the grid back, rejects duplicate fields, defaults a blank sort type to
 * ascending, and then writes or clears the user setting. Loading and saving share one key from
 * getMSFKey, which is built from the custom params schemeId, isLookup and ListFieldsControlKey.
 */
package kd.bos.form.plugin.list;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.SortType;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IListSortSetting;
import kd.bos.list.FieldSort;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

public class ListSortSettingPlugin extends AbstractFormPlugin implements IListSortSetting {

    private static final String SORTTYPE = "sorttype";
    private static final String FIELD = "field";
    private static final String ENTRYENTITY = "entryentity";
    private static final String BOS_FORM_BUSINESS = "bos-form-business";
    private static final String ISLOOKUP = "isLookup";

    /**
     * The custom param "entityId" holds a form id; its form config supplies the entity type id, so
     * property lookups run against entity metadata rather than the form.
     */
    private String getEntityId() {
        String entityId = (String) this.getView().getFormShowParameter().getCustomParams()
                .get("entityId");
        FormConfig config = FormMetadataCache.getFormConfig(entityId);
        return config.getEntityTypeId();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        @SuppressWarnings("unchecked")
        Collection<String> multiSortFields = (Collection<String>) formShowParameter.getCustomParam("multiSortFields");
        // An empty field list leaves the dropdown as it was. Otherwise items follow the caller's
        // order, and a name that findProperty cannot resolve is skipped instead of failing.
        if (!multiSortFields.isEmpty()) {
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(getEntityId());
            List<ComboItem> comboItems = new ArrayList<>(multiSortFields.size());
            for (String multiSortField : multiSortFields) {
                IDataEntityProperty findProperty = getDataEntityProperty(dataEntityType, multiSortField);
                // Picture, basedata, multi-basedata and attachment properties are never offered as
                // sort fields.
                if (findProperty == null
                        || findProperty instanceof PictureProp
                        || findProperty instanceof BasedataProp
                        || findProperty instanceof MulBasedataProp
                        || findProperty instanceof AttachmentProp) {
                    continue;
                }
                comboItems.add(new ComboItem(findProperty.getDisplayName(), findProperty.getName()));
            }
            // The built list replaces the combo items, even when every field was filtered out.
            ComboEdit comboEdit = this.getControl(FIELD);
            comboEdit.setComboItems(comboItems);
        }
        //多字段排序读取已经保存的排序过的字段
        String msfKey = getMSFKey(getSchemeId());
        // A blank key (no schemeId, or lookup mode) skips loading, so such forms start with an
        // empty grid.
        if (StringUtils.isNotBlank(msfKey)) {
            String setting = UserConfigServiceHelper.getSetting(RequestContext.get().getCurrUserId(), msfKey);
            if (StringUtils.isNotBlank(setting)) {
                List<FieldSort> fieldSorts = SerializationUtils.fromJsonStringToList(setting, FieldSort.class);
                // Blank rows are cleared first so the saved sorts are the only rows. Row i then
                // gets the i-th saved sort, which keeps the saved order; for example, two saved
                // sorts give exactly two rows.
                this.getModel().clearNoDataRow();
                this.getModel().batchCreateNewEntryRow(ENTRYENTITY,fieldSorts.size());
                DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity(ENTRYENTITY);
                int i = 0;
                for (FieldSort fieldSort : fieldSorts) {
                    dynamicObjectCollection.get(i).set(FIELD, fieldSort.getFieldName());
                    dynamicObjectCollection.get(i).set(SORTTYPE, fieldSort.getSortType());
                    i++;
                }
            }
        }
        // The parent handler runs only after the grid has been filled.
        super.afterCreateNewData(e);
    }

    /**
     * Package-visible hook for the property lookup. A null result makes afterCreateNewData skip
     * that field.
     */
    IDataEntityProperty getDataEntityProperty(MainEntityType dataEntityType, String multiSortField) {
        return dataEntityType.findProperty(multiSortField);
    }


    private String getSchemeId() {
        // A missing schemeId becomes "", which getMSFKey turns into no key.
        return getView().getFormShowParameter().getCustomParams().get("schemeId") != null ? getView().getFormShowParameter().getCustomParams().get("schemeId").toString() : "";
    }

    // 保存设置结果
    public List<FieldSort> saveSortSetting(String schemeId) {
        // Rows with a blank field are ignored, and the result keeps grid row order. The fields
        // list detects repeats: the second row naming a field throws KDBizException with that
        // field's display name, so nothing is written.
        List<FieldSort> multiSortFields = new ArrayList<>();
        List<String> fields = new ArrayList<>();
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(getEntityId());
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity(ENTRYENTITY);
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            if (StringUtils.isNotBlank(dynamicObject.getString(FIELD))) {
                String field = dynamicObject.getString(FIELD);
                if (!fields.contains(field)) {
                    fields.add(field);
                } else {
                    throw new KDBizException(
                            String.format(ResManager.loadKDString("%s字段排序重复，请删除重复字段。", "MultiSortFieldsConfigPlugin_0",
                                    BOS_FORM_BUSINESS), dataEntityType.findProperty(field).getDisplayName()));
                }

                // A blank sort type means ascending. Any other text must equal a SortType constant
                // name, because valueOf throws for anything else.
                String sortStr = dynamicObject.getString(SORTTYPE);
                if (StringUtils.isNotBlank(sortStr)) {
                    multiSortFields.add(new FieldSort(field, SortType.valueOf(sortStr)));
                } else {
                    multiSortFields.add(new FieldSort(field, SortType.ASC));
                }
            }
        }
        // An empty result clears the stored setting rather than storing an empty list, so the next
        // load finds nothing. The key comes from the schemeId argument, not from the custom param.
        if (!multiSortFields.isEmpty()) {
            UserConfigServiceHelper.setSetting(RequestContext.get().getCurrUserId(), getMSFKey(schemeId),
                    SerializationUtils.toJsonString(multiSortFields));
        } else {
            UserConfigServiceHelper.clearSetting(RequestContext.get().getCurrUserId(), getMSFKey(schemeId));
        }

        return multiSortFields;
    }

    /**
     * A missing isLookup param means false. Otherwise its text is parsed, so only "true" in any
     * letter case gives true.
     */
    protected boolean isLookup() {
        return getView().getFormShowParameter().getCustomParams().get(ISLOOKUP) == null ? false
                : Boolean.parseBoolean(getView().getFormShowParameter().getCustomParams().get(ISLOOKUP).toString());
    }

    /**
     * The key has the form control key + "." + schemeId + "_sort"; for example, control key
     * "billlistap" and scheme "123" give "billlistap.123_sort".
     */
    protected String getMSFKey(String schemeId) {
        if (StringUtils.isBlank(schemeId) || isLookup()) {
            return "";
        }
        String listFieldsControlKey = (String) getView().getFormShowParameter().getCustomParam("ListFieldsControlKey");
        return listFieldsControlKey + "." + schemeId + "_sort";
    }
}
