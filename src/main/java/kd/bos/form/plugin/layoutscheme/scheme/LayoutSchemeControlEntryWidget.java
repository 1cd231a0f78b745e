/*
 * Drives the field-control grid of a layout scheme. For each field of a form layout, the display
 * entry shows visibility and lock flags per status, must-input and a default value. The stored
 * entry holds only the rows that differ from the layout's own control info. init clears the grid,
 * loads the layout's full control info, overlays stored differences read from the database record
 * or from the model, and locks cells that may not change. buildDifferentialControlInfo turns grid
 * edits back into stored rows. showDefaultValueEditForm opens a modal editor for a default value,
 * and postBackDefaultValue writes the result back.
 */
package kd.bos.form.plugin.layoutscheme.scheme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillTypeControlInfo;
import kd.bos.entity.DifferentialControlInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.FieldApInfoUtils;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;

/**
 * 分录管理小部件
 * 
 * 
 */
public class LayoutSchemeControlEntryWidget {

    /**
     * Column keys of the stored entry, read when stored rows are merged back into the grid.
     */
    public static final String FIELD_KEY = "fieldkey";

    public static final String FIELD_MUST_INPUT = "mustinput";

    public static final String FIELD_DEFAULT_VALUE = "defaultvalue";

    /**
     * Entry shown in the grid; its columns carry the "_d" suffix.
     */
    protected final static String FIELD_CONTROL_ENTRY_DISPLAY = "fieldcontrolentry_d";

    /**
     * Entry that keeps only the changed rows; DISPLAY2STORE maps grid columns to its columns.
     */
    protected final static String FIELD_CONTROL_ENTRY = "fieldcontrolentry";

    /**
     * Entity of the layout scheme record whose stored entry loadFromDb reads.
     */
    private final static String MAIN_ENTITY_NUMBER = "bos_newpageconfig";

    // 列表字段（DISPLAY）
    private final static String COL_NAME_D = "fieldname_d";

    /**
     * Display column holding the field key; rows are matched to control info and to stored rows by
     * this key.
     */
    private final static String COL_KEY_D = "fieldkey_d";

    // 实体字段标识
    private final static String KEY_ENTITYFIELDKEY = "entityfieldkey_d";

    /**
     * Only a non-blank value here counts as a change in buildDifferentialControlInfo.
     */
    private final static String COL_DEFAULT_VALUE_D = "defaultvalue_d";

    private final static String COL_MUST_INPUT_D = "mustinput_d";

    /**
     * Despite its name, initDisplayEntry writes the field type into this column, and
     * showDefaultValueEditForm reads it to decide whether an editor opens.
     */
    private final static String COL_DEFAULT_FUNC_PARAM_D = "defaultfuncparam_d";

    /**
     * Field types that have no default-value editor; their default cell stays editable for direct
     * typing.
     */
    private static final List<String> SIMPLE_FIELDS =
        Arrays.asList("TextField", "BillNoField", "LargeTextField", "MuliLangTextField", "TextAreaField",
            "IconField", "PictureField", "CheckBoxField", "DecimalField", "AmountField", "QtyField", "IntegerField",
            "PriceField", "AttachmentCountField", "PrintCountFIeld", "BigIntField");
    /**
     * Field types whose default-value cell is locked and for which no editor is opened.
     */
    private final static List<String> UNSUPPORTED_FIELDS =
        Arrays.asList("BasedataPropField", "UserAvatarField", "BillTypeField", "CreateDateField", "CreaterField",
            "ModifierField", "ModifyDateField", "ItemClassField", "ItemClassTypeField", "ParentBasedataField",
            "FlexField", "FormulaField", "FilterField", "PeriodField", "OrgField", "MulBasedataField", "TimeField",
            "TimeRangeField");
    /**
     * Field types whose must-input cell is locked whatever the layout says.
     */
    private final static List<String> UNSUPPORTED_MUST_INPUT_FIELDS = Arrays.asList(
        "BasedataPropField", "FlexField", "BillTypeField");

    /**
     * Visibility column to status name, for six statuses.
     */
    private static final Map<String, String> VISIBLE2STATUS = new HashMap<>();
    /**
     * Lock column to status name; only four statuses have lock columns.
     */
    private static final Map<String, String> LOCK2STATUS = new HashMap<>();
    /**
     * Grid column to stored column. It includes both field keys so stored rows stay identifiable,
     * but not the name or field-type columns.
     */
    private static final Map<String, String> DISPLAY2STORE = new HashMap<>();

    static {
        VISIBLE2STATUS.put("vinit_d", "init");
        VISIBLE2STATUS.put("vnew_d", "new");
        VISIBLE2STATUS.put("vedit_d", "edit");
        VISIBLE2STATUS.put("vview_d", "view");
        VISIBLE2STATUS.put("vsubmit_d", "submit");
        VISIBLE2STATUS.put("vaudit_d", "audit");
        LOCK2STATUS.put("enabled_d", "new");
        LOCK2STATUS.put("editenabled_d", "edit");
        LOCK2STATUS.put("submitenabled_d", "submit");
        LOCK2STATUS.put("auditenabled_d", "audit");

        DISPLAY2STORE.put("fieldkey_d", "fieldkey");
        DISPLAY2STORE.put("entityfieldkey_d", "entityfieldkey");
        DISPLAY2STORE.put("vinit_d", "vinit");
        DISPLAY2STORE.put("vnew_d", "vnew");
        DISPLAY2STORE.put("vedit_d", "vedit");
        DISPLAY2STORE.put("vview_d", "vview");
        DISPLAY2STORE.put("vsubmit_d", "vsubmit");
        DISPLAY2STORE.put("vaudit_d", "vaudit");
        DISPLAY2STORE.put("enabled_d", "enabled");
        DISPLAY2STORE.put("editenabled_d", "editenabled");
        DISPLAY2STORE.put("submitenabled_d", "submitenabled");
        DISPLAY2STORE.put("auditenabled_d", "auditenabled");
        DISPLAY2STORE.put("mustinput_d", "mustinput");
        DISPLAY2STORE.put("defaultvalue_d", "defaultvalue");
    };

    // 视图
    private IFormView view;

    // 视图model
    private IDataModel model;

    protected LayoutSchemeControlEntryWidget(IFormView view, IDataModel model) {
        this.view = view;
        this.model = model;
    }

    /**
     * fromDb true reads stored differences from the saved record of the current primary key; false
     * reads the stored entry already in the model, which changeLayout has just emptied.
     */
    protected void init(String formId, String layoutId, boolean fromDb) {
        // 清空分录数据
        model.deleteEntryData(FIELD_CONTROL_ENTRY_DISPLAY);

        if (StringUtils.isBlank(formId)) {
            return;
        }
        // A blank layout falls back to the form id, so the form's own control info is used.
        layoutId = StringUtils.isBlank(layoutId) ? formId : layoutId;
        // Map<字段标识, 字段控制信息>
        Map<String, BillTypeControlInfo> ctrlInfos = FieldApInfoUtils.getFullControlInfos(layoutId, formId);
        if (ctrlInfos.isEmpty()) {
            // No control info leaves the grid empty, since it was cleared above.
            return;
        }
        Object pkId = ((BillShowParameter)view.getFormShowParameter()).getPkId();
        // A null or 0L primary key from the show parameter means none was passed, so the data
        // entity's own key is used.
        if (pkId == null || pkId.equals(0L)) {
            pkId = model.getDataEntity().getPkValue();
        }
        // Rows must exist before lockDisplayFields runs, because it addresses cells by row index
        // in the same iteration order of ctrlInfos.
        initDisplayEntry(ctrlInfos, fromDb, pkId);
        lockDisplayFields(ctrlInfos);
        view.updateView(FIELD_CONTROL_ENTRY_DISPLAY);
    }

    @SuppressWarnings("deprecation")
    private void initDisplayEntry(Map<String, BillTypeControlInfo> ctlInfos, boolean fromDb, Object pkId) {
        model.beginInit();
        // One row per field is created up front, and rows are then filled by index in the
        // iteration order of ctlInfos.
        model.batchCreateNewEntryRow(FIELD_CONTROL_ENTRY_DISPLAY, ctlInfos.size());
        DynamicObjectCollection list =
            fromDb ? loadFromDb(pkId) : model.getEntryEntity(FIELD_CONTROL_ENTRY);
        List<DifferentialControlInfo> diffInfos = resolveDifferentialControlInfos(ctlInfos, list);
        Map<String, DifferentialControlInfo> diffInfoMap = new HashMap<>(diffInfos.size());
        for (DifferentialControlInfo info : diffInfos) {
            diffInfoMap.put(info.getFieldKey(), info);
        }
        int index = 0;
        for (Map.Entry<String, BillTypeControlInfo> entry : ctlInfos.entrySet()) {
            BillTypeControlInfo ctrlInfo = entry.getValue();
            model.setValue(KEY_ENTITYFIELDKEY, ctrlInfo.getEntityFieldKey(), index);
            model.setValue(COL_KEY_D, ctrlInfo.getFieldKey(), index);
            model.setValue(COL_NAME_D, ctrlInfo.getFieldName(), index);
            model.setValue(COL_DEFAULT_FUNC_PARAM_D, ctrlInfo.getFieldType(), index);
            DifferentialControlInfo diffInfo = diffInfoMap.get(ctrlInfo.getFieldKey());
            // A default value is written only when a stored difference holds a non-blank one;
            // otherwise the cell stays empty.
            if (null != diffInfo && StringUtils.isNotBlank(diffInfo.getDefaultValue())) {
                model.setValue(COL_DEFAULT_VALUE_D, diffInfo.getDefaultValue(), index);
            }
            // A stored difference for the field overrides the layout value for must-input and for
            // every lock and visibility column; without one, the layout's own value is shown.
            boolean mustInput =
                diffInfo != null ? diffInfo.isMustInput() : ctrlInfo.isMustInput();
            model.setValue(COL_MUST_INPUT_D, mustInput, index);
            for (Map.Entry<String, String> lockEntry : LOCK2STATUS.entrySet()) {
                boolean flag = diffInfo != null ? diffInfo.isLock(lockEntry.getValue())
                    : ctrlInfo.isLock(lockEntry.getValue());
                model.setValue(lockEntry.getKey(), flag, index);
            }
            for (Map.Entry<String, String> visibleEntry : VISIBLE2STATUS.entrySet()) {
                boolean flag = diffInfo != null ? diffInfo.isVisible(visibleEntry.getValue())
                    : ctrlInfo.isVisible(visibleEntry.getValue());
                model.setValue(visibleEntry.getKey(), flag, index);
            }
            index++;
        }
        model.endInit();
    }

    /**
     * Locks the cells a scheme may not change, so it can only add restrictions. Key and name are
     * always read-only. Must-input is locked when the layout already requires it. A visibility
     * cell is locked where the layout hides the field, and a lock cell where the layout already
     * locks it. For example, a field the layout hides in "audit" gets vaudit_d locked.
     */
    protected void lockDisplayFields(Map<String, BillTypeControlInfo> ctlInfos) {
        int i = 0;
        for (Map.Entry<String, BillTypeControlInfo> entry : ctlInfos.entrySet()) {
            BillTypeControlInfo ctlInfo = entry.getValue();
            int rowIndex = i++;
            lockCell(COL_KEY_D, rowIndex);
            lockCell(COL_NAME_D, rowIndex);
            if (UNSUPPORTED_FIELDS.contains(ctlInfo.getFieldType())) {
                lockCell(COL_DEFAULT_VALUE_D, rowIndex);
            }

            if (ctlInfo.isMustInput() || UNSUPPORTED_MUST_INPUT_FIELDS.contains(ctlInfo.getFieldType())) {
                lockCell(COL_MUST_INPUT_D, rowIndex);
            }
            VISIBLE2STATUS.forEach((statusKey, status) -> {
                if (!ctlInfo.isVisible(status)) {
                    lockCell(statusKey, rowIndex);
                }
            });
            LOCK2STATUS.forEach((statusKey, status) -> {
                if (ctlInfo.isLock(status)) {
                    lockCell(statusKey, rowIndex);
                }
            });
        }
    }

    /**
     * Binds the column's edit control to the display entry and disables the cell at row; the other
     * rows in that column are unaffected.
     */
    private void lockCell(String key, int row) {
        FieldEdit cellEdit = (FieldEdit)view.getControl(key);
        cellEdit.setEntryKey(FIELD_CONTROL_ENTRY_DISPLAY);
        cellEdit.setEnable("", false, row);
    }

    protected void changeLayout(String formId, String layoutId) {
        // 清空存储分录数据
        model.deleteEntryData(FIELD_CONTROL_ENTRY);
        init(formId, layoutId, false);
    }

    private DynamicObjectCollection loadFromDb(Object id) {
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(MAIN_ENTITY_NUMBER);
        DynamicObject[] arr = BusinessDataReader.load(new Object[] {id}, mainEntityType, true);
        if (null == arr || arr.length == 0) {
            // No saved record for the id returns null, which callers treat as no stored
            // differences.
            return null;
        }
        DynamicObject layoutConfig = arr[0];
        return layoutConfig.getDynamicObjectCollection(FIELD_CONTROL_ENTRY);
    }

    /**
     * Builds one difference object per field key from the stored rows, skipping keys the layout no
     * longer has; repeated rows for a key update the same object. Must-input and each lock end up
     * true if either the stored row or the layout says true. Each visibility ends up true only
     * when both say true. For example, layout visible and stored false for "edit" gives
     * addVisible("edit", false).
     */
    private List<DifferentialControlInfo> resolveDifferentialControlInfos(
        Map<String, BillTypeControlInfo> fullInfo, DynamicObjectCollection storeInfos) {
        List<DifferentialControlInfo> diffInfos = new ArrayList<>();
        Map<String, DifferentialControlInfo> finishedFields = new HashMap<>();
        if (null == storeInfos || storeInfos.isEmpty()) {
            return diffInfos;
        }
        for (DynamicObject storeInfo : storeInfos) {
            String fieldKey = storeInfo.getString(FIELD_KEY);
            BillTypeControlInfo fieldInfo = fullInfo.get(fieldKey);
            if (fieldInfo == null) {
                continue;
            }
            DifferentialControlInfo differentialControlInfo = finishedFields.get(fieldKey);
            if (differentialControlInfo == null) {
                differentialControlInfo = new DifferentialControlInfo();
                diffInfos.add(differentialControlInfo);
                finishedFields.put(fieldKey, differentialControlInfo);
            }
            differentialControlInfo.setFieldKey(fieldKey);
            differentialControlInfo.setFieldId(fieldInfo.getFieldId());
            differentialControlInfo.setEntityFieldKey(fieldInfo.getEntityFieldKey());
            if (!Objects.equals(storeInfo.getBoolean(FIELD_MUST_INPUT),
                fieldInfo.isMustInput())) {
                differentialControlInfo.setMustInput(true);
            } else {
                differentialControlInfo.setMustInput(fieldInfo.isMustInput());
            }
            for (Map.Entry<String, String> entry : VISIBLE2STATUS.entrySet()) {
                // The stored value is read by mapping the display column name through
                // DISPLAY2STORE to the stored column name.
                if (!Objects.equals(storeInfo.get(DISPLAY2STORE.get(entry.getKey())),
                    fieldInfo.isVisible(entry.getValue()))) {
                    differentialControlInfo.addVisible(entry.getValue(), false);
                } else {
                    differentialControlInfo.addVisible(entry.getValue(),
                        fieldInfo.isVisible(entry.getValue()));
                }
            }
            for (Map.Entry<String, String> entry : LOCK2STATUS.entrySet()) {
                if (!Objects.equals(storeInfo.get(DISPLAY2STORE.get(entry.getKey())),
                    fieldInfo.isLock(entry.getValue()))) {
                    differentialControlInfo.addLock(entry.getValue(), true);
                } else {
                    differentialControlInfo.addLock(entry.getValue(), fieldInfo.isLock(entry.getValue()));
                }
            }
            // Later rows for the same key overwrite the default only with a non-blank value.
            if (StringUtils.isNotBlank(storeInfo.getString(FIELD_DEFAULT_VALUE))) {
                differentialControlInfo.setDefaultValue(storeInfo.getString(FIELD_DEFAULT_VALUE));
            }
        }
        return diffInfos;
    }

    /**
     * 构建差异化实体
     * 
     * @param formId
     *            表单标识
     */
    @SuppressWarnings("deprecation")
    protected void buildDifferentialControlInfo(String formId, String layoutId) {
        if (StringUtils.isBlank(formId)) {
            return;
        }
        // A blank layout falls back to the form id, as in init.
        layoutId = StringUtils.isBlank(layoutId) ? formId : layoutId;
        Map<String, BillTypeControlInfo> ctrlInfos =
            FieldApInfoUtils.getFullControlInfos(layoutId, formId);
        DynamicObjectCollection displayEntry = model.getEntryEntity(FIELD_CONTROL_ENTRY_DISPLAY);
        Set<Integer> changeFields = new HashSet<>();

        // A row counts as changed when it has a non-blank default, a must-input that differs from
        // the layout, or any visibility or lock flag that differs; its index is then collected.
        for (int i = 0; i < displayEntry.size(); i++) {
            DynamicObject row = displayEntry.get(i);
            String fieldKey = row.getString(COL_KEY_D);
            String defaultValue = row.getString(COL_DEFAULT_VALUE_D);
            Boolean mustInput = row.getBoolean(COL_MUST_INPUT_D);
            BillTypeControlInfo ctrlInfo = ctrlInfos.get(fieldKey);

            // Once a row is known to be changed, continue skips the status checks for it.
            if (StringUtils.isNotBlank(defaultValue)
                || !Objects.equals(mustInput, ctrlInfo.isMustInput())) {
                changeFields.add(i);
                continue;
            }
            for (Map.Entry<String, String> entry : VISIBLE2STATUS.entrySet()) {
                if (!Objects.equals(row.get(entry.getKey()), ctrlInfo.isVisible(entry.getValue()))) {
                    changeFields.add(i);
                    break;
                }
            }
            for (Map.Entry<String, String> entry : LOCK2STATUS.entrySet()) {
                if (Objects.equals(row.get(entry.getKey()), ctrlInfo.isLock(entry.getValue()))) {
                    continue;
                }
                changeFields.add(i);
                break;
            }
        }
        // The stored entry is cleared before the early return, so an unchanged grid leaves no
        // stored rows at all.
        model.deleteEntryData(FIELD_CONTROL_ENTRY);
        if (changeFields.isEmpty()) {
            return;
        }
        model.batchCreateNewEntryRow(FIELD_CONTROL_ENTRY, changeFields.size());

        // i counts rows of the stored entry, while changeFieldIdx indexes the display entry.
        int i = 0;
        for (int changeFieldIdx : changeFields) {
            DynamicObject displayRowObj = displayEntry.get(changeFieldIdx);
            for (Map.Entry<String, String> entry : DISPLAY2STORE.entrySet()) {
                // Each DISPLAY2STORE pair copies one grid cell into the matching stored column of
                // row i.
                model.setValue(entry.getValue(), displayRowObj.get(entry.getKey()), i);
            }
            i++;
        }
    }

    /**
     * 显示默认值编辑界面
     * 
     * @param callback
     *            回调
     */
    protected void showDefaultValueEditForm(String formId, CloseCallBack callback) {
        // Nothing opens without a form, or for a blank, simple or unsupported field type in the
        // current row.
        if (StringUtils.isBlank(formId)) {
            return;
        }
        int currentRow = model.getEntryCurrentRowIndex(FIELD_CONTROL_ENTRY_DISPLAY);
        String fieldType = (String)model.getValue(COL_DEFAULT_FUNC_PARAM_D, currentRow);
        // 简单字段和不支持的字段没有默认值设置界面
        if (StringUtils.isBlank(fieldType) || SIMPLE_FIELDS.contains(fieldType)
            || UNSUPPORTED_FIELDS.contains(fieldType)) {
            return;
        }
        // 打开默认值编辑界面
        String fieldKey = (String)model.getValue(COL_KEY_D, currentRow);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ide_defaultvalueedit");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // 组合弹窗数据
        Map<String, Object> mockContext = new HashMap<>();
        mockContext.put("FormId", formId);
        mockContext.put("_Type_", fieldType);
        mockContext.put("Key", fieldKey);
        // 尝试添加资料属性
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(formId);
        IDataEntityProperty prop = mainEntityType.findProperty(fieldKey);
        // For a multi-select base-data property its base entity id goes in as is; for a single
        // base-data property the base entity number is converted to its metadata id first.
        if (prop instanceof MulBasedataProp) {
            mockContext.put("BaseEntityId",
                ((MulBasedataProp)prop).getBaseEntityId());
        } else if (prop instanceof BasedataProp) {
            String id = MetadataDao
                .getIdByNumber(((BasedataProp)prop).getBaseEntityId(), MetaCategory.Entity);
            mockContext.put("BaseEntityId", id);
        }
        // Checked separately from the base-data branch, so an assistant property can also receive
        // its type id.
        if (prop instanceof AssistantProp) {
            mockContext.put("AsstTypeId", ((AssistantProp)prop).getAsstTypeId());
        }
        // The context goes in as a one-element list, and the scheme flag is passed as the string
        // "true"; the callback receives the editor's result.
        parameter.setCustomParam("context", Collections.singletonList(mockContext));
        parameter.setCustomParam("formLayoutScheme", "true");
        parameter.setCloseCallBack(callback);
        view.showForm(parameter);
    }

    /**
     * 默认值编辑界面回传参数
     * 
     * @param value
     *            默认值
     */
    @SuppressWarnings("deprecation")
    protected void postBackDefaultValue(Object value) {
        // The value goes into whichever display row is current now, which is the row the editor
        // opened from only if the selection has not moved.
        int currentRow = model.getEntryCurrentRowIndex(FIELD_CONTROL_ENTRY_DISPLAY);
        model.setValue(COL_DEFAULT_VALUE_D, value, currentRow);
    }

}
