/*
 * Maintains the mobile field-control settings of a bill type. It uses two entries: a display entry
 * with one row for each field of the chosen mobile layout, and a stored entry that keeps only the
 * rows whose settings differ from that layout's defaults. bindLayout fills the layout combo and
 * caches the layout list in the page cache; getCurrentLayoutFormId later reads that cache to turn
 * the selected id into a layout number. init clears and refills the display entry, taking
 * overrides from the saved bill type or from the stored entry, then disables the cells that may
 * not be changed. buildDifferentialControlInfo works the other way, compacting display rows back
 * into the stored entry.
 */
package kd.bos.form.plugin.billtype;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillTypeControlInfo;
import kd.bos.entity.DifferentialControlInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.FieldApInfoUtils;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.billtype.BillTypeServiceHelper;

public class BillTypeControlEntryMobWidget {


    // region 移动端使用字段

    /**
     * 字段key
     */
    public static final String FIELD_KEY = "mob_fieldkey";
    /**
     * 必须输入
     */
    public static final String FIELD_MUST_INPUT = "mob_mustinput";
    /**
     * 默认值
     */
    public static final String FIELD_DEFAULT_VALUE = "mob_defaultvalue";

    /**
     * 布局分录
     */
    protected final static String FIELD_CONTROL_ENTRY_DISPLAY = "mob_fieldcontrolentry_d";

    /**
     * 差异信息分录
     */
    protected final static String FIELD_CONTROL_ENTRY = "mob_fieldcontrolentry";

    /**
     * Entity loaded by primary key in loadFromDb to read the saved stored entry.
     */
    private static final String MAIN_ENTITY_NUMBER = "bos_billtype";

    private static final String COL_NAME_D = "mob_fieldname_d";

    private static final String COL_KEY_D = "mob_fieldkey_d";

    private static final String KEY_ENTITYFIELDKEY = "mob_entityfieldkey_d";

    private static final String COL_DEFAULT_VALUE_D = "mob_defaultvalue_d";

    private static final String COL_MUST_INPUT_D = "mob_mustinput_d";

    /**
     * Holds the field type name of each display row; showDefaultValueEditForm reads it to decide
     * whether a dialog is needed.
     */
    private static final String COL_DEFAULT_FUNC_PARAM_D = "mob_defaultfuncparam_d";

    private static final String KEY_LAYOUT_SCHEME = "mob_layoutsolution";

    /**
     * Page-cache key of the layout list JSON, written by bindLayout and read by
     * getCurrentLayoutFormId.
     */
    private static final String CACHE_KEY_LAYOUTS = "mob_cache_layouts";

    private static final String KEY_NUMBER = "number";

    private static final String KEY_BILLFORMID = "billformid";

    private static final String BOS_FORM_BUSINESS = "bos-form-business";

    /**
     * Field types whose default value is typed straight into the cell, so showDefaultValueEditForm
     * opens no dialog for them.
     */
    private static final List<String> SIMPLE_FIELDS = Arrays.asList("TextField", "BillNoField", "LargeTextField",
            "MuliLangTextField", "TextAreaField", "IconField", "PictureField", "CheckBoxField", "DecimalField",
            "AmountField", "QtyField", "IntegerField", "PriceField", "AttachmentCountField", "PrintCountFIeld", "BigIntField");

    /**
     * Field types that take no default value: lockDisplayFields disables their default-value cell,
     * and showDefaultValueEditForm opens no dialog for them.
     */
    private static final List<String> UNSUPPORTED_FIELDS = Arrays.asList("BasedataPropField", "UserAvatarField",
            "BillTypeField", "CreateDateField", "CreaterField", "ModifierField", "ModifyDateField",
            "ItemClassField", "ItemClassTypeField", "ParentBasedataField", "FlexField", "FormulaField",
            "FilterField", "PeriodField", "OrgField", "MulBasedataField", "TimeField", "TimeRangeField");

    /**
     * Field types whose must-input cell lockDisplayFields disables in every case.
     */
    private static final List<String> UNSUPPORTED_MUST_INPUT_FIELDS = Arrays.asList("BasedataPropField",
            "FlexField", "BillTypeField");

    /**
     * 字段显示界面与界面中字段key对应关系
     */
    private static final Map<String, String> VISIBLE2STATUS = new HashMap<>();
    /**
     * Maps each enable column of the display entry to the status name passed to isLock, as
     * VISIBLE2STATUS does for isVisible.
     */
    private static final Map<String, String> LOCK2STATUS = new HashMap<>();

    /**
     * Maps each display-entry column to its stored-entry column. buildDifferentialControlInfo
     * copies rows through all 14 pairs, and resolveDifferentialControlInfos uses it to find the
     * stored column for a status.
     */
    private static final Map<String, String> DISPLAY2STORE = new HashMap<>();

    static {
        // region 必须输入和是否可见的
        VISIBLE2STATUS.put("mob_vinit_d", "init");
        VISIBLE2STATUS.put("mob_vnew_d", "new");
        VISIBLE2STATUS.put("mob_vedit_d", "edit");
        VISIBLE2STATUS.put("mob_vview_d", "view");
        VISIBLE2STATUS.put("mob_vsubmit_d", "submit");
        VISIBLE2STATUS.put("mob_vaudit_d", "audit");

        LOCK2STATUS.put("mob_enabled_d", "new");
        LOCK2STATUS.put("mob_editenabled_d", "edit");
        LOCK2STATUS.put("mob_submitenabled_d", "submit");
        LOCK2STATUS.put("mob_auditenabled_d", "audit");

        DISPLAY2STORE.put("mob_fieldkey_d", "mob_fieldkey");
        DISPLAY2STORE.put("mob_entityfieldkey_d", "mob_entityfieldkey");

        DISPLAY2STORE.put("mob_vinit_d", "mob_vinit");
        DISPLAY2STORE.put("mob_vnew_d", "mob_vnew");
        DISPLAY2STORE.put("mob_vedit_d", "mob_vedit");
        DISPLAY2STORE.put("mob_vview_d", "mob_vview");
        DISPLAY2STORE.put("mob_vsubmit_d", "mob_vsubmit");
        DISPLAY2STORE.put("mob_vaudit_d", "mob_vaudit");

        DISPLAY2STORE.put("mob_enabled_d", "mob_enabled");
        DISPLAY2STORE.put("mob_editenabled_d", "mob_editenabled");
        DISPLAY2STORE.put("mob_submitenabled_d", "mob_submitenabled");
        DISPLAY2STORE.put("mob_auditenabled_d", "mob_auditenabled");

        DISPLAY2STORE.put("mob_mustinput_d", "mob_mustinput");

        DISPLAY2STORE.put("mob_defaultvalue_d", "mob_defaultvalue");
        //endregion
    }

    private IFormView view;

    private IDataModel model;

    /**
     * Keeps the host form's view and model; every method reads and writes the entries through
     * them.
     */
    protected BillTypeControlEntryMobWidget(IFormView view, IDataModel model) {
        this.view = view;
        this.model = model;
    }

    /**
     * 初始化界面布局分录
     *
     * @param formId   表单id
     * @param layoutId 布局id
     * @param fromDb   是否从数据库加载差异信息
     */
    protected void init(String formId, String layoutId, boolean fromDb) {

        // 初始化界面分录
        model.deleteEntryData(FIELD_CONTROL_ENTRY_DISPLAY);
        // A blank form or layout leaves the display entry empty, because it was cleared just
        // above.
        if (StringUtils.isBlank(formId) || StringUtils.isBlank(layoutId)) {
            // 空单据类型
            return;
        }
        // 获取所有可编辑字段
        Map<String, BillTypeControlInfo> ctrlInfos = FieldApInfoUtils.getFullControlInfos(layoutId, formId, true);
        if (ctrlInfos.isEmpty()) {
            return;
        }

        // Prefers the primary key passed to the bill page; when that is null or 0L, the data
        // entity's own key is used. The key only matters when fromDb is true.
        Object pkId = ((BillShowParameter) view.getFormShowParameter()).getPkId();
        if (pkId == null || pkId.equals(0L)) {
            pkId = model.getDataEntity().getPkValue();
        }

        // 初始化布局分录
        initDisplayEntry(ctrlInfos, fromDb, pkId);

        // 锁定一些字段
        lockDisplayFields(ctrlInfos);
        // Refreshes the entry once, after both the row values and the cell locks are in place.
        view.updateView(FIELD_CONTROL_ENTRY_DISPLAY);
    }

    /**
     * 绑定布局
     *
     * @param formId 表单id
     */
    protected String bindLayout(String formId) {
        String PC_STR = "isPC";
        // 获取可用的布局方案
        List<Map<String, Object>> pcLayouts = BillTypeServiceHelper.getBillLayoutByFormId(formId);
        // Mobile layouts come first. PC layouts are appended after their first element is removed,
        // and each appended one is flagged isPC so its mobile name can be read below.
        List<Map<String, Object>> layouts = BillTypeServiceHelper.getMobileBillLayoutByFormId(formId);
        if (!CollectionUtils.isEmpty(pcLayouts)) {
            pcLayouts.remove(0);
            for (Map<String, Object> item : pcLayouts) {
                item.put(PC_STR, true);
            }
            layouts.addAll(pcLayouts);
        }
        ComboEdit edit = (ComboEdit) view.getControl(KEY_LAYOUT_SCHEME);
        List<ComboItem> items = new ArrayList<>(layouts.size());
        // Placeholder item with value 0; getCurrentLayoutFormId treats 0 as no selection.
        items.add(new ComboItem(new LocaleString(ResManager.loadKDString("请选择",
                "BillTypeControlEntryMobWidget_1", BOS_FORM_BUSINESS, new Object[0])), "0"));
        for (int i = 0; i < layouts.size(); i++) {
            Map<String, Object> layout = layouts.get(i);
            String id = layout.get("id") == null ? "" : (String) layout.get("id");
            // The first element of the combined list is also treated as a PC layout.
            if (i == 0) {
                layout.put(PC_STR, true);
            }

            // Only layouts flagged isPC are read through runtime metadata, and their shown name
            // becomes the name of their mobile metadata. A layout without readable metadata, a
            // bill root or mobile metadata gets no combo item but stays in the cached list.
            boolean isPC = layout.get(PC_STR) == null ? false : (boolean) layout.get(PC_STR);
            if (isPC) {
                FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
                if (formMeta == null) {
                    continue;
                }
                if (!(formMeta.getRootAp() instanceof BillFormAp)) {
                    continue;
                }
                if (((BillFormAp) formMeta.getRootAp()).getMobMeta() == null) {
                    continue;
                }
                if (StringUtils.isNotBlank(((BillFormAp) formMeta.getRootAp()).getMobMeta().getName())) {
                    layout.put("name", ((BillFormAp) formMeta.getRootAp()).getMobMeta().getName());
                }
            }

            ILocaleString v = (ILocaleString) layout.get("name");
            items.add(new ComboItem(new LocaleString(v.getLocaleValue()), id));
        }

        // 存入视图缓存，方便后面获取id和number的转换
        view.getPageCache().put(CACHE_KEY_LAYOUTS, SerializationUtils.toJsonString(layouts));
        edit.setComboItems(items);
        Object val = view.getModel().getValue(KEY_LAYOUT_SCHEME);
        // A blank selection or the text null is reset to the placeholder 0.
        if (StringUtils.isBlank(val) || "null".equalsIgnoreCase(String.valueOf(val))) {
            view.getModel().setValue(KEY_LAYOUT_SCHEME, "0");
        }
        // Returns the number of the layout whose id equals the selection, or an empty string when
        // no layout has that id, as with the placeholder.
        Optional<Map<String, Object>> op = layouts.stream()
                .filter(layout -> layout.get("id").equals(view.getModel().getValue(KEY_LAYOUT_SCHEME))).findFirst();
        return op.isPresent() ? (String) op.get().get(KEY_NUMBER) : "";
    }

    /**
     * Writes one display row per control info, in the map's iteration order; lockDisplayFields
     * relies on that same order to address rows by index. Each must-input, lock and visible flag
     * comes from the field's stored difference when one exists, and otherwise from the layout
     * default. For example, a field with no stored row shows exactly the layout's flags.
     */
    private void initDisplayEntry(Map<String, BillTypeControlInfo> ctlInfos, boolean fromDb, Object pkId) {
        // Brackets the bulk row writes in the model's init mode, which endInit closes at the end.
        model.beginInit();
        model.batchCreateNewEntryRow(FIELD_CONTROL_ENTRY_DISPLAY, ctlInfos.size());
        // With fromDb the saved bill type's stored entry is read. Otherwise the stored entry now
        // on the form is used, which changeLayout has just cleared.
        DynamicObjectCollection list = fromDb ? loadFromDb(pkId)
                : model.getEntryEntity(FIELD_CONTROL_ENTRY);

        // Stored rows for the same field are already merged, so the map holds one difference per
        // field key.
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
            // A blank stored default leaves the default-value cell untouched.
            if (null != diffInfo && StringUtils.isNotBlank(diffInfo.getDefaultValue())) {
                model.setValue(COL_DEFAULT_VALUE_D, diffInfo.getDefaultValue(), index);
            }

            boolean mustInput = (diffInfo != null) ? diffInfo.isMustInput() : ctrlInfo.isMustInput();
            model.setValue(COL_MUST_INPUT_D, mustInput, index);

            for (Map.Entry<String, String> lockEntry : LOCK2STATUS.entrySet()) {
                boolean flag = diffInfo != null ? diffInfo.isLock(lockEntry.getValue())
                        : ctrlInfo.isLock(lockEntry.getValue());
                model.setValue(lockEntry.getKey(), flag, index);
            }
            for (Map.Entry<String, String> visibleEntry : VISIBLE2STATUS.entrySet()) {
                boolean flag = (diffInfo != null) ? diffInfo.isVisible(visibleEntry.getValue())
                        : ctrlInfo.isVisible(visibleEntry.getValue());
                model.setValue(visibleEntry.getKey(), flag, index);
            }
            index++;
        }
        model.endInit();
    }

    /**
     * 锁定一些字段
     */
    protected void lockDisplayFields() {
        // Works from the selected bill and layout rather than explicit ids, so bindLayout must
        // have cached the layout list first.
        String formId = getCurrentFormId(), layoutId = getCurrentLayoutFormId();
        if (StringUtils.isBlank(formId) || StringUtils.isBlank(layoutId)) {
            return;
        }
        layoutId = StringUtils.isBlank(layoutId) ? formId : layoutId;
        Map<String, BillTypeControlInfo> ctrlInfos = FieldApInfoUtils.getFullControlInfos(layoutId, formId, true);
        if (ctrlInfos.isEmpty()) {
            return;
        }
        lockDisplayFields(ctrlInfos);
    }

    /**
     * Key and name cells are always locked. Must-input is locked when the layout already requires
     * it, so it cannot be cleared. A visibility cell is locked for each status where the layout
     * hides the field, and an enable cell for each status where the layout locks it, so those
     * settings can only be tightened.
     */
    protected void lockDisplayFields(Map<String, BillTypeControlInfo> ctlInfos) {
        int i = 0;
        for (Map.Entry<String, BillTypeControlInfo> entry : ctlInfos.entrySet()) {
            BillTypeControlInfo ctlInfo = entry.getValue();
            // 锁定字段key和名称
            int rowIndex = i++;
            lockCell(COL_KEY_D, rowIndex);
            lockCell(COL_NAME_D, rowIndex);
            // 锁定一些字段
            if (UNSUPPORTED_FIELDS.contains(ctlInfo.getFieldType())) {
                lockCell(COL_DEFAULT_VALUE_D, rowIndex);
            }
            if (ctlInfo.isMustInput() || UNSUPPORTED_MUST_INPUT_FIELDS.contains(ctlInfo.getFieldType())) {
                lockCell(COL_MUST_INPUT_D, rowIndex);
            }
            // 锁定显示、编辑等字段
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
     * Binds the column control to the display entry, then disables the cell for the given row
     * only.
     */
    private void lockCell(String key, int row) {
        FieldEdit cellEdit = (FieldEdit) view.getControl(key);
        cellEdit.setEntryKey(FIELD_CONTROL_ENTRY_DISPLAY);
        cellEdit.setEnable("", false, row);
    }

    /**
     * 改变布局方案
     *
     * @param formId   表单id
     * @param layoutId 布局id
     */
    protected void changeLayout(String formId, String layoutId) {

        // Clearing the stored entry first means init, called with fromDb false, finds no
        // differences and shows the new layout's defaults.
        model.deleteEntryData(FIELD_CONTROL_ENTRY);
        // 初始化布局
        init(formId, layoutId, false);
    }

    /**
     * Returns the stored entry of the bill type with the given key, or null when nothing loads;
     * resolveDifferentialControlInfos treats null as having no differences.
     */
    private DynamicObjectCollection loadFromDb(Object id) {
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(MAIN_ENTITY_NUMBER);
        DynamicObject[] arr;
        if ((arr = BusinessDataReader.load(new Object[]{id}, mainEntityType, true)) != null && arr.length != 0) {
            DynamicObject layoutConfig = arr[0];
            return layoutConfig.getDynamicObjectCollection(FIELD_CONTROL_ENTRY);
        } else {
            return null;
        }
    }

    /**
     * 解析出各个字段与默认元数据的差异
     */
    private List<DifferentialControlInfo> resolveDifferentialControlInfos(Map<String, BillTypeControlInfo> fullInfo,
            DynamicObjectCollection storeInfos) {
        List<DifferentialControlInfo> diffInfos = new ArrayList<>();
        Map<String, DifferentialControlInfo> finishedFields = new HashMap<>();
        // 没有存储的差异信息时返回空列表
        if (null == storeInfos || storeInfos.isEmpty()) {
            return diffInfos;
        }
        for (DynamicObject storeInfo : storeInfos) {
            String fieldKey = storeInfo.getString(FIELD_KEY);
            BillTypeControlInfo fieldInfo = fullInfo.get(fieldKey);
            // 字段已被删除，其设置不再起作用
            if (fieldInfo == null) {
                continue;
            }
            // Several stored rows for one field key fold into the same object, and later rows
            // overwrite the values of earlier ones.
            DifferentialControlInfo differentialControlInfo = finishedFields.get(fieldKey);
            if (differentialControlInfo == null) {
                differentialControlInfo = new DifferentialControlInfo();
                diffInfos.add(differentialControlInfo);
                finishedFields.put(fieldKey, differentialControlInfo);
            }
            // The key, id and entity field key come from the current layout, not from the stored
            // row.
            differentialControlInfo.setFieldKey(fieldKey);
            differentialControlInfo.setFieldId(fieldInfo.getFieldId());
            differentialControlInfo.setEntityFieldKey(fieldInfo.getEntityFieldKey());
            // 必输比较
            if (!Objects.equals(storeInfo.getBoolean(FIELD_MUST_INPUT), fieldInfo.isMustInput())) {
                differentialControlInfo.setMustInput(true);
            } else {
                differentialControlInfo.setMustInput(fieldInfo.isMustInput());
            }
            // 布局设置中可见比较
            for (Map.Entry<String, String> entry : VISIBLE2STATUS.entrySet()) {
                // A mismatch always yields hidden: default visible with stored false gives false,
                // and default hidden with stored true also gives false. A missing stored value
                // counts as a mismatch.
                if (!Objects.equals(storeInfo.get(DISPLAY2STORE.get(entry.getKey())),
                        fieldInfo.isVisible(entry.getValue()))) {
                    differentialControlInfo.addVisible(entry.getValue(), false);
                } else {
                    differentialControlInfo.addVisible(entry.getValue(), fieldInfo.isVisible(entry.getValue()));
                }
            }
            // 布局设置中可编辑对比
            for (Map.Entry<String, String> entry : LOCK2STATUS.entrySet()) {
                // Likewise, any mismatch between the stored flag and the layout's lock flag yields
                // locked.
                if (!Objects.equals(storeInfo.get(DISPLAY2STORE.get(entry.getKey())),
                        fieldInfo.isLock(entry.getValue()))) {
                    differentialControlInfo.addLock(entry.getValue(), true);
                } else {
                    differentialControlInfo.addLock(entry.getValue(), fieldInfo.isLock(entry.getValue()));
                }
            }
            // 默认值比较，如果存了默认值，那么就等于默认值
            if (StringUtils.isNotBlank(storeInfo.getString(FIELD_DEFAULT_VALUE))) {
                differentialControlInfo.setDefaultValue(storeInfo.getString(FIELD_DEFAULT_VALUE));
            }
        }
        return diffInfos;
    }

    /**
     * Returns the number of the bill form chosen in billformid, or null when none is chosen;
     * callers pass it as the form id to getFullControlInfos.
     */
    private String getCurrentFormId() {
        DynamicObject curBill = (DynamicObject) model.getValue("billformid");
        if (curBill == null) {
            return null;
        }
        RefEntityType rdType = (RefEntityType) curBill.getDataEntityType();
        return curBill.get(rdType.getNumberProperty()).toString();
    }

    /**
     * 返回布局方案的编码
     */
    private String getCurrentLayoutFormId() {
        // Returns null for no selection or the placeholder 0. Otherwise it looks the selected id
        // up in the list bindLayout cached and returns that layout's number, or null when the id
        // is absent.
        String id = (String) model.getValue(KEY_LAYOUT_SCHEME);
        if (StringUtils.isBlank(id) || "0".equals(id)) {
            return null;
        }
        String layoutCache = view.getPageCache().get(CACHE_KEY_LAYOUTS);
        List<Map<String, Object>> layouts = SerializationUtils.fromJsonStringToList(layoutCache, Map.class);
        Optional<Map<String, Object>> op = layouts.stream().filter(item -> item.get("id").equals(id)).findFirst();
        return op.isPresent() ? (String) op.get().get(KEY_NUMBER) : null;
    }

    /**
     * 按当前单据和布局方案构建差异分录
     */
    protected void buildDifferentialControlInfo() {
        // Reads both ids from the form, so a missing bill or the placeholder layout makes the
        // overload return without touching the stored entry.
        String formId = getCurrentFormId(), layoutId = getCurrentLayoutFormId();

        buildDifferentialControlInfo(formId, layoutId);
    }

    /**
     * 构建各字段的差量信息
     */
    protected void buildDifferentialControlInfo(String formId, String layoutId) {

        if ((StringUtils.isBlank(formId) || StringUtils.isBlank(layoutId))) {
            return;
        }
        Map<String, BillTypeControlInfo> ctrlInfos = FieldApInfoUtils.getFullControlInfos(layoutId, formId, true);

        DynamicObjectCollection displayEntry = model
                .getEntryEntity(FIELD_CONTROL_ENTRY_DISPLAY);
        Set<Integer> changeFields = new HashSet<>();
        // The label lets the status loops move to the next row at the first difference found, so
        // later comparisons are skipped for that row.
        L1:
        for (int i = 0; i < displayEntry.size(); i++) {
            DynamicObject row = displayEntry.get(i);
            String fieldKey = row.getString(COL_KEY_D), defaultValue = row.getString(COL_DEFAULT_VALUE_D);
            Boolean mustInput = row.getBoolean(COL_MUST_INPUT_D);
            BillTypeControlInfo ctrlInfo = ctrlInfos.get(fieldKey);
            // 设置了默认值或必输与默认不同，那么这个字段必然是差异字段
            if (StringUtils.isNotBlank(defaultValue) || !Objects.equals(mustInput, ctrlInfo.isMustInput())) {
                changeFields.add(i);
                continue;
            }
            // 判断其他布局情况是否一致
            for (Map.Entry<String, String> entry : VISIBLE2STATUS.entrySet()) {
                // Compares display cells with layout defaults as Boolean objects; a null cell
                // counts as different.
                if (!Objects.equals(row.get(entry.getKey()), ctrlInfo.isVisible(entry.getValue()))) {
                    changeFields.add(i);
                    continue L1;
                }
            }
            for (Map.Entry<String, String> entry : LOCK2STATUS.entrySet()) {
                if (!Objects.equals(row.get(entry.getKey()), ctrlInfo.isLock(entry.getValue()))) {
                    changeFields.add(i);
                    continue L1;
                }
            }
        }
        // 构建差异分录前，将原有分录的值删除。如果构建的不为数据，那么认为数据是无差异的，将走默认布局
        model.deleteEntryData(FIELD_CONTROL_ENTRY);
        if (changeFields.isEmpty()) {
            return;
        }
        // Creates one stored row per changed display row. For example, changes at rows 2 and 5
        // give two stored rows, each with its 14 columns copied through DISPLAY2STORE.
        model.batchCreateNewEntryRow(FIELD_CONTROL_ENTRY, changeFields.size());
        // 开始构造差异分录
        int i = 0;
        for (int changeFieldIdx : changeFields) {
            DynamicObject displayRowObj = displayEntry.get(changeFieldIdx);
            for (Map.Entry<String, String> entry : DISPLAY2STORE.entrySet()) {
                model.setValue(entry.getValue(), displayRowObj.get(entry.getKey()), i);
            }
            i++;
        }
    }

    /**
     * 显示编辑默认值界面
     */
    protected void showDefaultValueEditForm(String formId, CloseCallBack callback) {
        // The formId argument is replaced by the bill chosen on the form.
        formId = getCurrentFormId();
        if (StringUtils.isBlank(formId)) {
            return;
        }
        int currentRow = model.getEntryCurrentRowIndex(FIELD_CONTROL_ENTRY_DISPLAY);
        String fieldType = (String) model.getValue(COL_DEFAULT_FUNC_PARAM_D, currentRow);
        // Only field types that are neither simple nor unsupported get the dialog; a blank type
        // opens nothing.
        if (StringUtils.isBlank(fieldType) || SIMPLE_FIELDS.contains(fieldType)
                || UNSUPPORTED_FIELDS.contains(fieldType)) {
            return;
        }
        String fieldKey = (String) model.getValue(COL_KEY_D, currentRow);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ide_defaultvalueedit");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        Map<String, Object> mockContext = new HashMap<>();
        mockContext.put("FormId", formId);
        mockContext.put("_Type_", fieldType);
        mockContext.put("Key", fieldKey);
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(formId);
        IDataEntityProperty prop = mainEntityType.findProperty(fieldKey);
        // MulBasedataProp is tested first and passes its base entity id unchanged. Any other
        // BasedataProp has its base entity id looked up as a number and converted to a metadata
        // id.
        if (prop instanceof MulBasedataProp) {
            mockContext.put("BaseEntityId", ((MulBasedataProp) prop).getBaseEntityId());
        } else if (prop instanceof BasedataProp) {
            String id = MetadataDao.getIdByNumber(((BasedataProp) prop).getBaseEntityId(), MetaCategory.Entity);
            mockContext.put("BaseEntityId", id);
        }
        if (prop instanceof AssistantProp) {
            mockContext.put("AsstTypeId", ((AssistantProp) prop).getAsstTypeId());
        }
        // The dialog receives a one-element context list; its result comes back through the
        // callback and is written by postBackDefaultValue.
        parameter.setCustomParam("context", Collections.singletonList(mockContext));
        parameter.setCustomParam("formLayoutScheme", "true");
        parameter.setCloseCallBack(callback);
        view.showForm(parameter);
    }

    /**
     * Writes the dialog result into the current display row, so that row must still be current
     * when the dialog closes.
     */
    protected void postBackDefaultValue(Object value) {
        int currentRow = model.getEntryCurrentRowIndex(FIELD_CONTROL_ENTRY_DISPLAY);
        model.setValue(COL_DEFAULT_VALUE_D, value, currentRow);
    }

    /**
     * 将pc端的设置同步到移动端的界面
     * <p>
     * 会将pc中的【默认值】、【必须输入】及可见、锁定设置复制到移动端对应的行。
     */
    protected void syncPCSetting() {
        // 获取pc中设置的信息
        DynamicObjectCollection displayEntry = model.getEntryEntity("fieldcontrolentry_d");
        // Indexes the PC display rows by entity field key, so each mobile row can find its
        // counterpart.
        Map<Object, DynamicObject> map = new HashMap<>(displayEntry.size());
        for (DynamicObject object : displayEntry) {
            map.put(object.get("entityfieldkey_d"), object);
        }
        String formId = getCurrentFormId(), layoutId = getCurrentLayoutFormId();
        // A missing layout, including the placeholder, shows a tip and changes nothing.
        if (StringUtils.isBlank(layoutId)) {
            view.showTipNotification(ResManager.loadKDString("请选择一个移动端布局。", "BillTypeControlEntryMobWidget_0",
                    BOS_FORM_BUSINESS, new Object[0]));
            return;
        }
        Map<String, BillTypeControlInfo> ctrlInfos = FieldApInfoUtils.getFullControlInfos(layoutId, formId, true);
        if (ctrlInfos.isEmpty()) {
            return;
        }
        DynamicObjectCollection mobDisplayEntry = model
                .getEntryEntity(FIELD_CONTROL_ENTRY_DISPLAY);
        for (DynamicObject object : mobDisplayEntry) {
            // seq is 1-based, so seq 3 maps to row index 2.
            int index = object.getInt("seq") - 1;
            Object mob_entityfieldkey_d = object.get(KEY_ENTITYFIELDKEY);
            DynamicObject dynamicObject = map.get(mob_entityfieldkey_d);
            // Mobile rows with no PC row of the same entity field key are left unchanged.
            if (dynamicObject != null) {
                // 字段默认值类型非0时同步默认值
                BillTypeControlInfo ctlInfo = ctrlInfos.get(object.getString(COL_KEY_D));
                if (ctlInfo.getDefValueType() != 0) {
                    // The PC column name is the mobile one without the mob_ prefix; for example,
                    // mob_defaultvalue_d becomes defaultvalue_d. The default is copied only when
                    // the field's default value type is non-zero.
                    model.setValue(COL_DEFAULT_VALUE_D,
                            dynamicObject.get(COL_DEFAULT_VALUE_D.replaceAll("mob_", "")), index);
                }
                // 判断必输情况
                if (!ctlInfo.isMustInput()) {
                    model.setValue(COL_MUST_INPUT_D,
                            dynamicObject.get(COL_MUST_INPUT_D.replaceAll("mob_", "")), index);
                } else {
                    if (ctlInfo.getMustInputType() == 0) {
                        model.setValue(COL_MUST_INPUT_D,
                                dynamicObject.get(COL_MUST_INPUT_D.replaceAll("mob_", "")), index);
                    }
                }
                // 设置其他字段
                for (Map.Entry<String, String> lockEntry : LOCK2STATUS.entrySet()) {
                    // Lock and visibility values are copied only for statuses where the layout
                    // neither locks nor hides the field, the same cells lockDisplayFields leaves
                    // enabled.
                    if (!ctlInfo.isLock(lockEntry.getValue())) {
                        model.setValue(lockEntry.getKey(),
                                dynamicObject.get(lockEntry.getKey().replaceAll("mob_", "")), index);
                    }
                }
                for (Map.Entry<String, String> visibleEntry : VISIBLE2STATUS.entrySet()) {
                    if (!ctlInfo.isVisible(visibleEntry.getValue())) {
                        continue;
                    }
                    model.setValue(visibleEntry.getKey(),
                            dynamicObject.get(visibleEntry.getKey().replaceAll("mob_", "")), index);
                }
            }
        }
    }
}
