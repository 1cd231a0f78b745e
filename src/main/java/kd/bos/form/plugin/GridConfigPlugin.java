/*
 * Drives a column-settings dialog: it reads a grid's column configuration, passed in as JSON
 * custom parameters, into a tree entry grid whose rows carry each column's name, width, alignment,
 * hide, freeze and freezer flags, with split dynamic columns shown as child rows. Property-change,
 * post-back and move handlers keep frozen rows as a run at the top and freezer rows as a run at
 * the bottom. When the dialog comes from a report, they also read the parent report page's cache
 * to cap how many child columns of a dynamic column stay visible. Confirming validates the rows,
 * rebuilds the tree from the model and returns it to the parent with an action key, together with
 * the options of a lazily opened option form. State between events lives in the page cache: split
 * or merge state per field key, two reset flags, the original row order and whether the option tab
 * was opened.
 */
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.operate.FlexGridConfigRow;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.SingleOrgContextHelper;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.gridconfig.GridConfigRenderUtils;
import kd.bos.form.operate.SetEntryBottom;
import kd.bos.form.operate.SetEntryTop;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.param.constant.UserParaType;
import kd.bos.parameter.ParameterShowParameter;
import kd.bos.product.ProductSettingService;
import kd.bos.report.ReportList;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

/**
 * 表格列设置主配置插件
 */
public class GridConfigPlugin extends AbstractFormPlugin
        implements TabSelectListener, EntryGridBindDataListener {

    /** 选项卡标识 */
    private static final String OPTIONTAB = "optiontab";

    /** 当前状态是否为重置 */
    private static final String TAG_ISRESET = "isreset";

    /** 工具栏 */
    private static final String KEY_ADVCON_TOOLBARAP = "advcontoolbarap";
    
    /** 按钮——取消冻结 */
    private static final String KEY_BUTTON_ALL_ACTIVE = "btnallactive";

    /** 按钮——全部冻结 */
    private static final String KEY_BUTTON_ALL_FIXED = "btnallfiexd";

    /** 按钮——全部显示 */
    private static final String KEY_BUTTON_ALL_SHOW = "btnallshow";

    /** 按钮——全部隐藏 */
    private static final String KEY_BUTTON_ALL_HIDE = "btnallhide";

    /** 按钮——重置 */
    private static final String KEY_BUTTON_RESET = "btnreset";

    /** 表格 */
    private static final String KEY_ENTRYENTITY = "entryentity";

    /** 按钮 */
    private static final String KEY_BUTTON_CANCEL = "btncancel";

    /** 按钮 */
    private static final String KEY_BUTTON_CONFIRM = "btnconfirm";

    /** 按钮，暂时没有用到 */
    private static final String KEY_BUTTON_UP = "btnmoveup";

    /** 按钮，暂时没有用到 */
    private static final String KEY_BUTTON_DOWN = "btnmovedown";

    /** 按钮——重置 */
    private static final String KEY_BARITEM_RESET = "reset";

    /** 表格字段标识 */
    private static final String KEY_FIELDKEY = "fieldkey";

    /** 表格字段名称 */
    private static final String KEY_FIELDNAME = "fieldname";

    /** 宽度 */
    private static final String KEY_COLWIDTH = "colwidth";

    /** 对齐方式 */
    private static final String KEY_TEXTALIGN = "textalign";

    /** 隐藏 */
    private static final String KEY_HIDE = "hide";

    /** 冻结 */
    private static final String KEY_FREEZE = "freeze";
    
    /**
     * Key of the second boolean flag column, kept set on a run of rows at the bottom as the mirror
     * of freeze at the top: ticking it ticks every row below, clearing it clears every row above,
     * and a row may not have both flags ticked. For report sources this column is hidden in
     * afterCreateNewData.
     */
    private static final String KEY_FREEZER = "freezer";
    
    /** 固定的key，用于从父页面带入数据 */
    private static final String GRIDCONFIG = "gridConfig";

    /** 重置的key，用于从父页面带入数据 */
    private static final String RESETGRIDCONFIG = "resetGridConfig";
    /**
     * Custom parameter holding a JSON list of FlexGridConfigRow, which gives dynamic columns their
     * children and default split choice; when it is blank or the literal "[]", the flexset
     * operation column is hidden and isFlexSplit shows the children of any column that has no
     * cached state.
     */
    private static final String FLEXGRIDCONFIG = "flexGridConfig";

    /** 原始的列顺序 */
    private static final String ORIGINSEQS = "originSeqs";

    /** 是否重置，重置后需要立即保存 */
    private static final String IS_RESET = "isReset";

    /** 固定的key，用于带回用户操作 */
    private static final String ACTION = "action";

    /** 固定的key，用于从父页面带入数据 */
    private static final String GRIDCONFIGKEY = "gridConfigKey";

    /** 分组的树表标识 */
    private static final String ENTRYENTITY = "entryEntity";

    /**
     * Resource project name passed to ResManager.loadKDString for the localized messages and
     * captions of this dialog.
     */
    private static final String BOS_FORM_BUSINESS = "bos-form-business";

    /**
     * Toolbar item that runs a SetEntryTop operation on the tree grid; afterSetEntryTop then
     * repairs the freeze and freezer flags.
     */
    private static final String KEY_BUTTON_SET_TOP = "btnsettop";

    /**
     * Toolbar item that runs a SetEntryBottom operation on the tree grid; afterSetEntryBottom then
     * repairs the freeze and freezer flags.
     */
    private static final String KEY_BUTTON_SET_BOTTOM = "btnsetbottom";

    /**
     * Page-cache key holding the page id of the option form opened inside the option tab, so later
     * events can reach that view through getViewNoPlugin.
     */
    private static final String LIST_OPTION_PAGE_ID = "listOptionPageId";
    
    /**
     * Key of the operation column holding the split and merge items; the package-data listener
     * hides its items row by row, and entryGridBindData hides the whole column.
     */
    private static final String FLEX_SET = "flexset";

    /**
     * Prefix of per-column page-cache keys, followed by the column's field key, holding its split
     * state as text; FLEX_SPLIT_STAT marks it split, FLEX_MERGE_STAT merged, and a missing entry
     * means no state has been recorded yet.
     */
    private static final String FLEX_SET_PREFIX = "flexset_";

    /**
     * Page-cache and result key for the JSON list captured on a merge; each element maps one
     * parent field key to its child rows, as built by getChildrenListStr.
     */
    private static final String REP_FLEX_CHILDREN_LIST = "rep_flex_children_list";

    /**
     * Result key whose value is copied from the lowercase custom parameter "isshowzero".
     */
    private static final String IS_SHOW_ZERO = "isShowZero";
	
    /**
     * Operation key of the split item in the flexset column.
     */
    private static final String FLEX_SPLIT = "flexsplit";
	
    /**
     * Operation key of the merge item in the flexset column.
     */
    private static final String FLEX_MERGE = "flexmerge";

    /**
     * Cached state text for a merged column; the package-data listener hides the merge item on
     * such rows, leaving only split.
     */
    private static final String FLEX_MERGE_STAT = "0";

    /**
     * Cached state text for a split column; the package-data listener hides the split item on such
     * rows, leaving only merge.
     */
    private static final String FLEX_SPLIT_STAT = "1";

    /**
     * flexSplit value meaning no explicit choice; isFlexSplit then falls back to the configured
     * default, and covertToBeanList writes it for columns with no cached state.
     */
    private static final int FLEX_NOSET_STAT = -1;
    
    /**
     * Custom parameter naming where the dialog was opened from; the code compares it with "entry"
     * and "report", and several branches run only for "report".
     */
    private static final String SOURCE_TYPE = "sourceType";

    /**
     * Dynamic-column configurations parsed from FLEXGRIDCONFIG. isFlexSplit parses them once while
     * the field is still null, and afterDoOperation parses them again on each split or merge; they
     * are held in a field, not in the page cache.
     */
    List<FlexGridConfigRow> flexGridConfigRows = null;

    @Override
    public void initialize() {
        // 注册数据绑定监听及拆分/合并操作列的显示控制
        EntryGrid entryGrid = this.getControl(ENTRYENTITY);
        // Registers this plugin for entryGridBindData, which hides the flexset column when no
        // dynamic-column configuration was passed.
        entryGrid.addDataBindListener(this);

        // Runs as each row's cell of the flexset operation column is packaged for display and
        // hides items by that row's cached state. For example, a row with state "0" (merged) keeps
        // only the split item, a row with "1" (split) keeps only merge, and a row with no cached
        // state shows neither.
        entryGrid.addPackageDataListener((pkEvent) -> {
            if (pkEvent.getSource() instanceof OperationColumn && FLEX_SET.equalsIgnoreCase(((OperationColumn)pkEvent.getSource()).getKey())) {
                // The state is looked up by the row's field key, the same key afterDoOperation,
                // isFlexSplit and insertIntoEntry write under.
                String flexSet =  this.getPageCache().get(FLEX_SET_PREFIX + pkEvent.getRowData().getString("fieldkey"));
                List<OperationColItem> operationColItems = (List<OperationColItem>)pkEvent.getFormatValue();
                for (OperationColItem operationColItem : operationColItems) {
                    String operationKey = operationColItem.getOperationKey();
                    if ((FLEX_SPLIT.equalsIgnoreCase(operationKey) || FLEX_MERGE.equalsIgnoreCase(operationColItem.getOperationKey())) && StringUtils.isBlank(flexSet)) {
                        operationColItem.setVisible(false);
                    } else if (FLEX_MERGE.equalsIgnoreCase(operationKey) && FLEX_MERGE_STAT.equals(flexSet)) {
                        operationColItem.setVisible(false);
                    } else if (FLEX_SPLIT.equalsIgnoreCase(operationKey) && FLEX_SPLIT_STAT.equals(flexSet)) {
                        operationColItem.setVisible(false);
                    }

                }
            }
        });
    }

    @Override
    public void registerListener(EventObject e) {
        // Only cancel and confirm are handled as clicks; the bulk hide, show, freeze and reset
        // buttons and set top or bottom are handled in itemClick.
        this.addClickListeners(KEY_BUTTON_CANCEL, KEY_BUTTON_CONFIRM);
        this.addItemClickListeners(KEY_ADVCON_TOOLBARAP, KEY_BUTTON_SET_TOP, KEY_BUTTON_SET_BOTTOM);
        // The tab container is watched so that selecting the option tab can open the option form
        // on first use.
        Tab tab = getControl("tabap");
        tab.addTabSelectListener(this);
    }

    @Override
    public void entryGridBindData(EntryGridBindDataEvent e) {
        String flexGridConfigRowStr = (String) this.getView().getFormShowParameter().getCustomParam(FLEXGRIDCONFIG);
        // The literal "[]" counts as empty, matching the same check in isFlexSplit.
        if (StringUtils.isBlank(flexGridConfigRowStr) || StringUtils.equals(flexGridConfigRowStr, "[]")) {
            this.getView().setVisible(false, FLEX_SET);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Only the split and merge operations of the flexset column are handled here.
        if (FLEX_SPLIT.equals(operateKey) || FLEX_MERGE.equals(operateKey)) {
            TreeEntryGrid entryGrid = this.getControl(ENTRYENTITY);
            // The grid's current row is taken as the row whose item was clicked; its field key
            // names the cache entry to update.
            int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex(ENTRYENTITY);
            String fieldName = (String) this.getModel().getValue(KEY_FIELDKEY, entryCurrentRowIndex);
            if (FLEX_SPLIT.equals(operateKey)) {
                // Recording "1" makes isFlexSplit insert this column's children when the grid is
                // rebuilt below.
                this.getPageCache().put(FLEX_SET_PREFIX + fieldName, FLEX_SPLIT_STAT);
                // 报表来源时，提示超出最大可显示列数的动态列
                String sourceType = (String) this.getView().getFormShowParameter().getCustomParam(SOURCE_TYPE);
                // For reports, a split only shows a tip for dynamic columns whose last split size
                // is above the current maximum.
                if (StringUtils.isNotEmpty(sourceType) && StringUtils.equals(sourceType, "report")) {
                    hideFlexWhenMaxSizeLessen();
                }
            } else {
                // Recording "0" makes isFlexSplit leave this column's children out of the rebuilt
                // grid.
                this.getPageCache().put(FLEX_SET_PREFIX + fieldName, FLEX_MERGE_STAT);
                // 获取所有的父体
                List<GridConfigurationRow> configurationRowList = getGridConfigRows();
                // 获取所有父体的子体
                String childrenListStr = getChildrenListStr(configurationRowList);
                // The children of the configured columns, taken from gridConfig rather than from
                // the grid as shown, are cached so getReturnDataToParent can send them back with
                // the result.
                this.getPageCache().put(REP_FLEX_CHILDREN_LIST, childrenListStr);
            }
            // Clearing the reset flag makes isFlexSplit honour the cached states just written
            // instead of recomputing them from defaults.
            this.getPageCache().put(IS_RESET, "false");
            // Snapshot of the grid as it stands, so hide, freeze and order edits made so far
            // survive the rebuild.
            List<GridConfigurationRow> currentFields = covertToBeanList();
            String flexGridConfigRowStr = (String) this.getView().getFormShowParameter().getCustomParam(FLEXGRIDCONFIG);
            if (StringUtils.isNotBlank(flexGridConfigRowStr)) {
                flexGridConfigRows = SerializationUtils.fromJsonStringToList(flexGridConfigRowStr,
                        FlexGridConfigRow.class);
                if (flexGridConfigRows != null) {
                    // Children are replaced by those of the dynamic-column entry with the same
                    // field key, so a column that is merged, and so has no child rows in the grid,
                    // gets its children back when it is split again.
                    for (GridConfigurationRow curFld : currentFields) {
                        for (GridConfigurationRow row : flexGridConfigRows) {
                            if (StringUtils.equals(curFld.getFieldKey(), row.getFieldKey())) {
                                curFld.setChildren(row.getChildren());
                            }
                        }
                    }
                }
            }
            // The rebuild runs inside the model's init mode, like the other bulk rewrites here;
            // convertToModel also opens its own nested init block.
            getModel().beginInit();
            convertToModel(currentFields);
            getModel().endInit();
            // Expands the row acted on, using the index read before the rebuild, so its newly
            // inserted children are visible.
            entryGrid.expand(entryCurrentRowIndex);
        }
    }

    /**
     * 上次拆分的动态列数超过最大可显示列数时，给出提示
     */
    private void hideFlexWhenMaxSizeLessen() {
        // 获取表格列的配置信息
        List<GridConfigurationRow> configRows = getGridConfigRows();
        // 获取 报表列表页面 实体
        IFormView parentView = this.getView()
                .getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        // Nothing is checked unless the parent page has a "reportlistap" report list.
        ReportList reportList = (ReportList)parentView.getControl("reportlistap");
        if (reportList == null) {
            return;
        }
        if (CollectionUtils.isEmpty(configRows)) {
            return;
        }
        // All four entries written by the report page must be present, although only the key list
        // and the max-size map are read here.
        if (parentView.getPageCache().get("flexFieldKeys") == null || parentView.getPageCache().get("flexFieldCanSplitMap") == null || parentView.getPageCache().get("flexMaxSizeShowMap") == null || parentView.getPageCache().get("isDefaultSplitMap") == null) {
            return;
        }
        // Maps field key to the dynamic column's last split size; the merge function keeps the
        // first row when a field key repeats.
        Map<String, Integer> configLastFlexMaxSizeMap = configRows.stream().collect(Collectors.toMap(GridConfigurationRow::getFieldKey, GridConfigurationRow::getLastFlexMaxSize, (o, o2) -> o));
        if (CollectionUtils.isEmpty(configLastFlexMaxSizeMap)) {
            return;
        }
        List<String> flexFieldList = SerializationUtils.fromJsonStringToList(parentView.getPageCache().get("flexFieldKeys"), String.class);
        Map<String, String> flexMaxSizeShowMap = (Map<String,String>)SerializationUtils.fromJsonString(parentView.getPageCache().get("flexMaxSizeShowMap"), Map.class);
        // This map has no merge function, so a repeated field key makes Collectors.toMap throw
        // IllegalStateException.
        Map<String, LocaleString> configFieldKeyAndNameMap = configRows.stream().collect(Collectors.toMap(GridConfigurationRow::getFieldKey, GridConfigurationRow::getFieldName));
        for (String fieldKey : flexFieldList) {
            // Example: a last split size of 12 against a cached maximum of "10" shows the tip with
            // 10. Only the tip is shown; no rows are hidden here.
            if (configLastFlexMaxSizeMap.containsKey(fieldKey) && flexMaxSizeShowMap.containsKey(fieldKey) && configLastFlexMaxSizeMap.get(fieldKey) > Integer.parseInt(flexMaxSizeShowMap.get(fieldKey))) {
                showFlexExtendMaxTips(configFieldKeyAndNameMap.get(fieldKey).toString(), Integer.parseInt(flexMaxSizeShowMap.get(fieldKey)));
            } 
        }
    }

    /**
     * 把所有的父体的子体的List转换成JSON数组的字符串
     *
     * @param configurationRowList
     * @return
     */
    private String getChildrenListStr(List<GridConfigurationRow> configurationRowList) {
        // Example: rows A with children c1 and c2 and B with none give the one-element list [{A:
        // [c1, c2]}]; a list of one-entry maps keeps parents in input order.
        List<Map<String, List<GridConfigurationRow>>> list = new ArrayList<>();
        for (GridConfigurationRow row : configurationRowList) {
            if (row.getChildren().size() > 0) {
                Map<String, List<GridConfigurationRow>> map = new HashMap<>();
                map.put(row.getFieldKey(), row.getChildren());
                list.add(map);
            }
        }
        return SerializationUtils.toJsonString(list);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // 设置是否显示重置按钮。如果后台传递；则显示；若无，则隐藏
        String configRowsStr =
                (String) this.getView().getFormShowParameter().getCustomParam(RESETGRIDCONFIG);
        // The reset toolbar item is hidden when the parent supplied no resetGridConfig, the only
        // source resetGridControl restores from.
        if (StringUtils.isBlank(configRowsStr)) {
            this.getView().setVisible(false, KEY_BARITEM_RESET);
        }
        // The width column is hidden in every case; widths still round-trip through the model and
        // covertToBeanList.
        this.getView().setVisible(false, KEY_COLWIDTH);
        String sourceType = (String) this.getView().getFormShowParameter().getCustomParam(SOURCE_TYPE);
        // For reports the freeze column gets a localized header caption and the freezer column is
        // hidden, leaving a single freeze flag on screen.
        if (StringUtils.isNotEmpty(sourceType) && StringUtils.equals(sourceType, "report")) {
            EntryGrid entryGrid = this.getControl(KEY_ENTRYENTITY);
            String caption =
                    ResManager.loadKDString("列冻结", "GridConfigPlugin_4", BOS_FORM_BUSINESS);
            entryGrid.setColumnProperty(KEY_FREEZE, "header", caption);
            this.getView().setVisible(Boolean.FALSE, KEY_FREEZER);
        }

        // 加载列配置到表格
        List<GridConfigurationRow> configRows = getGridConfigRows();
        // getGridConfigRows may return null, which convertToModel ignores, leaving the grid empty.
        convertToModel(configRows);

        // 记录原始的列顺序，用于判断位置是否变更
        Map<String, Integer> originSeqs = new HashMap<>(16);
        DynamicObjectCollection cols = this.getModel().getEntryEntity(KEY_ENTRYENTITY);
        for (int i = 0; i < cols.size(); i++) {
            // Records field key to seq for every row, children included, right after loading;
            // hasSeqChange compares the final order against this map on confirm.
            originSeqs.put(cols.get(i).getString(KEY_FIELDKEY), cols.get(i).getInt("seq"));
        }
        this.getView().getPageCache().put(ORIGINSEQS, SerializationUtils.toJsonString(originSeqs));
        // For reports, dynamic columns whose last recorded split size exceeds the current maximum
        // get a tip and have their extra children hidden while loading.
        if (StringUtils.isNotEmpty(sourceType) && StringUtils.equals(sourceType, "report")) {
            // 获取父视图
            IFormView parentView = this.getView()
                    .getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
            // 获取报表列表控件
            ReportList reportList = (ReportList)parentView.getControl("reportlistap");

            if (reportList == null) {
                return;
            }
            if (CollectionUtils.isEmpty(configRows)) {
                return;
            }
            // A missing cache entry skips the whole check.
            if (parentView.getPageCache().get("flexFieldKeys") == null || parentView.getPageCache().get("flexFieldCanSplitMap") == null || parentView.getPageCache().get("flexMaxSizeShowMap") == null || parentView.getPageCache().get("isDefaultSplitMap") == null) {
                return;
            }
            // Both maps keep the first row when a field key repeats; flexSplit is 1 for a column
            // configured as split.
            Map<String, Integer> configLastFlexMaxSizeMap = configRows.stream().collect(Collectors.toMap(GridConfigurationRow::getFieldKey, GridConfigurationRow::getLastFlexMaxSize, (o1, o2) -> o1));
            Map<String, Integer> configFlexSplitMap = configRows.stream().collect(Collectors.toMap(GridConfigurationRow::getFieldKey, GridConfigurationRow::getFlexSplit, (o1, o2) -> o1));
            List<String> flexFieldList = SerializationUtils.fromJsonStringToList(parentView.getPageCache().get("flexFieldKeys"), String.class);
            Map<String, Boolean> flexFieldCanSplitMap = (Map<String,Boolean>)SerializationUtils.fromJsonString(parentView.getPageCache().get("flexFieldCanSplitMap"), Map.class);
            Map<String, String> flexMaxSizeShowMap = (Map<String,String>)SerializationUtils.fromJsonString(parentView.getPageCache().get("flexMaxSizeShowMap"), Map.class);
            Map<String, Boolean> defaultSplitMap = (Map<String,Boolean>)SerializationUtils.fromJsonString(parentView.getPageCache().get("isDefaultSplitMap"), Map.class);
            Map<String, LocaleString> configFieldKeyAndNameMap = configRows.stream().collect(Collectors.toMap(GridConfigurationRow::getFieldKey, GridConfigurationRow::getFieldName));
            for (String fieldKey : flexFieldList) {
                // && binds tighter than ||, so the outer test reads (can split and split by
                // default) or (can split and configured with flexSplit 1). The inner test requires
                // flexSplit 1 anyway. Example: can split true, default split true, flexSplit -1
                // passes the outer test but fails the inner one, so nothing happens.
                if (flexFieldCanSplitMap.get(fieldKey) && defaultSplitMap.get(fieldKey) || flexFieldCanSplitMap.get(fieldKey) && configFlexSplitMap.containsKey(fieldKey)
                        && configFlexSplitMap.get(fieldKey) == 1) {
                    // Example: flexSplit 1, last size 12 and maximum "10" show the tip naming the
                    // column, and hideFlex marks the children beyond the tenth visible one hidden.
                    if (configLastFlexMaxSizeMap.containsKey(fieldKey) && flexMaxSizeShowMap.containsKey(fieldKey) && configLastFlexMaxSizeMap.get(fieldKey) > Integer.parseInt(flexMaxSizeShowMap.get(fieldKey)) && configFlexSplitMap.containsKey(fieldKey) && configFlexSplitMap.get(fieldKey) == 1) {
                        showFlexExtendMaxTips(configFieldKeyAndNameMap.get(fieldKey).toString(), Integer.parseInt(flexMaxSizeShowMap.get(fieldKey)));
                        hideFlex(Integer.parseInt(flexMaxSizeShowMap.get(fieldKey)), fieldKey, flexFieldCanSplitMap);
                    }
                }
            }
        }
    }
    /**
     * Hides the children of one dynamic column beyond maxSize. It returns when the field key is
     * not a key of the can-split map, whatever its value. Otherwise it takes the primary key of
     * the first row with that field key as the parent id.
     */
    private void hideFlex(int maxSize, String fieldKey, Map<String, Boolean> flexFieldCanSplitMap) {
        DynamicObjectCollection collection = this.getModel().getEntryEntity(KEY_ENTRYENTITY);
        final List<Long> flexFieldPkIdList = new ArrayList<>();
        if (!flexFieldCanSplitMap.containsKey(fieldKey)) {
            return;
        }
        for (DynamicObject obj : collection) {
            // The break keeps only the first matching row, so at most one parent is processed.
            if (fieldKey.equals(obj.getString(KEY_FIELDKEY))) {
                flexFieldPkIdList.add(Long.valueOf(obj.getPkValue().toString()));
                break;
            }
        }
        for (Long parentId : flexFieldPkIdList) {
            hideFlexByParentId(collection, parentId, maxSize);
        }
    }

    /**
     * Walks the rows in collection order, counting visible direct children of pid; each child of
     * pid met while the count is above maxSize is marked hidden. Example: maxSize 2 with visible
     * children c1 to c4 gives counts 1, 2, 3, 4, so c3 and c4 are hidden. A pid of zero or less
     * does nothing. Flags are set on the data objects directly, not through the model's setValue.
     */
    private void hideFlexByParentId(DynamicObjectCollection dynamicObjectCollection, long pid, int maxSize) {
        int count = 0;
        if (pid > 0) {
            for (DynamicObject dynamicObject : dynamicObjectCollection) {
                long parentId = dynamicObject.getLong("pid");
                boolean isHide = dynamicObject.getBoolean(KEY_HIDE);
                if (pid == parentId && (!isHide)) {
                    count++;
                }
                // An already hidden child does not raise the count, but once the limit is passed
                // it is set hidden again, which leaves it unchanged.
                if (pid ==parentId && count > maxSize) {
                    dynamicObject.set(KEY_HIDE, true);
                }
            }
        }
    }

    /**
     * 获取前端传过来的表格列配置信息
     * 
     * @return
     */
    protected List<GridConfigurationRow> getGridConfigRows() {
        // Parses gridConfig afresh on each call, so each caller gets its own objects to change.
        String configRowsStr =
            (String)this.getView().getFormShowParameter().getCustomParam(GRIDCONFIG);
        List<GridConfigurationRow> configRows = null;
        if (StringUtils.isNotBlank(configRowsStr)) {
            configRows = SerializationUtils.fromJsonStringToList(configRowsStr,
                GridConfigurationRow.class);
            // 过滤掉需隐藏的组织字段及禁止访问的字段
            String entityNum = getEntityNum();
            // Filtering needs both a parsed list and an entity number; otherwise the unfiltered
            // list is returned, or null when the parameter is blank.
            if (configRows != null && StringUtils.isNotBlank(entityNum)) {
                // The entity type is resolved through the form configuration of the entity number
                // and used to build a FilterField for each column.
                MainEntityType type = EntityMetadataCache
                    .getDataEntityType(FormMetadataCache.getFormConfig(entityNum).getEntityTypeId());
                ProductSettingService productService = ServiceFactory.getService(ProductSettingService.class);
                // Field keys the product settings forbid for this form; rows for them are dropped.
                List<String> blackFields = productService.getFormDisVisitField(entityNum);
                List<GridConfigurationRow> visiableConfigRows = new ArrayList<GridConfigurationRow>(16);
                boolean hasFreezeColumn = false;
                for (GridConfigurationRow row : configRows) {
                    // A null FilterField does not drop the row; such a row is dropped only when it
                    // is on the forbidden list.
                    FilterField field = FilterField.create(type, row.getFieldKey());
                    if ((field != null && SingleOrgContextHelper.isNeedHideOrg(field))
                            || (blackFields != null && blackFields.contains(row.getFieldKey()))) {
                        continue;
                    }
                    if (row.isFreeze()) {
                        hasFreezeColumn = true;
                    }
                    visiableConfigRows.add(row);
                }
                // Reorders only when at least one remaining row is frozen; see
                // columnsByFreezeSort.
                if (hasFreezeColumn) {
                    columnsByFreezeSort(visiableConfigRows);
                }
                return visiableConfigRows;
            }
        }
        return configRows;
    }
    
    /**
     *  根据冻结排序
     * @param visiableConfigRows
     */
    private void columnsByFreezeSort(List<GridConfigurationRow> visiableConfigRows) {
        // Stable partition: unfrozen rows are removed through the iterator, which allows deletion
        // while looping, and appended after the frozen ones in their old order. Example: [A
        // frozen, B, C frozen, D] becomes [A, C, B, D].
        List<GridConfigurationRow> visiableConfigRowsTemp = new ArrayList<GridConfigurationRow>(10);
        Iterator<GridConfigurationRow> iterator = visiableConfigRows.iterator();
        while (iterator.hasNext()) {
            GridConfigurationRow row = iterator.next();
            if (!row.isFreeze()) {
                iterator.remove();
                visiableConfigRowsTemp.add(row);
            }
        }
        visiableConfigRows.addAll(visiableConfigRowsTemp);
    }

    @Override
    public void afterBindData(EventObject e) {
        // 显示工具条
        showItemBar();
    }

    /**
     * 获取实体编码
     * 
     * @return
     */
    private String getEntityNum() {
        // Returns null when the parent gave no entityNum, which makes getGridConfigRows skip
        // filtering and tabSelected pass null as bindformid.
        Object num = this.getView().getFormShowParameter().getCustomParam("entityNum");
        return num == null ? null : num.toString();
    }

    /**
     * 显示或者隐藏工具条按钮
     */
    private void showItemBar() {
        // The bulk buttons come in pairs with one of each shown: unfreeze-all when some row is
        // frozen, otherwise freeze-all; show-all when some row is hidden, otherwise hide-all.
        // isExistValueInCol can stop its scan early, so these answers follow its rules.
        if (isExistValueInCol(KEY_FREEZE, Boolean.TRUE)) {
            // 有冻结的时候，取消冻结是可以操作的
            this.getView().setVisible(Boolean.TRUE, KEY_BUTTON_ALL_ACTIVE);
            this.getView().setVisible(Boolean.FALSE, KEY_BUTTON_ALL_FIXED);
        } else {
            // 没有冻结的时候，全部冻结是可以操作的
            this.getView().setVisible(Boolean.FALSE, KEY_BUTTON_ALL_ACTIVE);
            this.getView().setVisible(Boolean.TRUE, KEY_BUTTON_ALL_FIXED);
        }

        if (isExistValueInCol(KEY_HIDE, Boolean.TRUE)) {
            // 有隐藏的时候，可以执行显示全部的操作
            this.getView().setVisible(Boolean.TRUE, KEY_BUTTON_ALL_SHOW);
            this.getView().setVisible(Boolean.FALSE, KEY_BUTTON_ALL_HIDE);
        } else {
            // 没有隐藏，是全部隐藏可以操作，也意味着显示全部可以禁止操作
            this.getView().setVisible(Boolean.FALSE, KEY_BUTTON_ALL_SHOW);
            this.getView().setVisible(Boolean.TRUE, KEY_BUTTON_ALL_HIDE);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        // Keys are lowercased with a fixed locale so the switch matches the lowercase constants
        // whatever the server's default locale is.
        switch (key.toLowerCase(Locale.ENGLISH)) {
            case KEY_BUTTON_ALL_HIDE:
                toggleButton(KEY_HIDE, true, KEY_BUTTON_ALL_HIDE);
                break;
            case KEY_BUTTON_ALL_SHOW:
                toggleButton(KEY_HIDE, false, KEY_BUTTON_ALL_SHOW);
                break;
            case KEY_BUTTON_ALL_FIXED:
                // Freeze-all and unfreeze-all run in an init block and then refresh while keeping
                // the selection; toggleButton opens its own nested block and also refreshes.
                this.getModel().beginInit();
                toggleButton(KEY_FREEZE, true, KEY_BUTTON_ALL_FIXED);
                this.getModel().endInit();
                updateViewAndRecoverSelectRows();
                break;
            case KEY_BUTTON_ALL_ACTIVE:
                this.getModel().beginInit();
                toggleButton(KEY_FREEZE, false, KEY_BUTTON_ALL_ACTIVE);
                this.getModel().endInit();
                updateViewAndRecoverSelectRows();
                break;
            case KEY_BUTTON_RESET:
                // btnreset reloads from gridConfig, the configuration the dialog was opened with,
                // not from resetGridConfig, and sets TAG_ISRESET so that confirming returns action
                // "reset" with only the config key.
                List<GridConfigurationRow> currentFields = getGridConfigRows();
                getModel().beginInit();
                convertToModel(currentFields);
                getModel().endInit();
                updateViewAndRecoverSelectRows();
                getPageCache().put(TAG_ISRESET, "true");
                // 此时不算做一次修改
                this.getModel().setDataChanged(false);
                break;
            case KEY_BARITEM_RESET:
                // The toolbar "reset" item uses IS_RESET ("isReset"), which differs from
                // TAG_ISRESET ("isreset") only in case; they are separate cache entries with
                // separate meanings. It must be set before resetGridControl, which reads
                // resetGridConfig only while the flag is "true".
                getPageCache().put(IS_RESET, "true");
                resetGridControl();
                break;
            case KEY_BUTTON_SET_BOTTOM:
                setButtom();
                break;
            case KEY_BUTTON_SET_TOP:
                setTop();
                break;
            // The move up and move down keys fall through to default and do nothing here.
            case KEY_BUTTON_DOWN:
            case KEY_BUTTON_UP:
            default:
        }
        // After any item the base handler runs and the bulk-button pairs are recomputed.
        super.itemClick(evt);
        showItemBar();
    }
    
    private void setTop() {
        // Runs the platform's SetEntryTop operation on the tree grid.
        SetEntryTop setEntryTop = new SetEntryTop(ENTRYENTITY, this.getView());
        setEntryTop.invokeOperation();
    }

    private void setButtom() {
        // Runs the platform's SetEntryBottom operation on the tree grid.
        SetEntryBottom setEntryBottom = new SetEntryBottom(ENTRYENTITY, this.getView());
        setEntryBottom.invokeOperation();
    }
    
    /**
     * Repairs the flags after rows move up. lastIndex ends as the last row with freeze ticked and
     * firstIndex as the last row with freezer cleared, since both are overwritten on each match.
     * Unfrozen rows up to lastIndex then become frozen, and rows before firstIndex lose freezer.
     * Example: freeze F, T, F with freezer cleared everywhere gives lastIndex 1 and firstIndex 2,
     * so row 0 becomes frozen.
     */
    public void afterMoveEntryUp(AfterMoveEntryEventArgs e) {
        // 获取表格实体
        DynamicObjectCollection entryCollection = getModel().getEntryEntity(KEY_ENTRYENTITY);

        // 检查实体集合是否为空
        if (entryCollection == null || entryCollection.isEmpty()) {
            return;
        }
        
        int firstIndex = -1;
        int lastIndex = -1;
        
        // 遍历所有行，寻找满足条件的行
        for (int i = 0; i < entryCollection.size(); i++) {
            DynamicObject obj = entryCollection.get(i);
            
            // 如果行的冻结字段为 true，则更新 lastIndex
            if (Boolean.TRUE.equals(obj.get(KEY_FREEZE))) {
                lastIndex = i;
            }
            
            // 如果行的冻结者（freezer）字段为 false，则更新 firstIndex
            if (Boolean.FALSE.equals(obj.get(KEY_FREEZER))) {
                firstIndex = i;
            }
        }

        // 如果 firstIndex 和 lastIndex 都未被更新，则不执行任何操作
        if (firstIndex == -1 && lastIndex == -1) {
            return;
        }

        // 开始初始化模型操作
        getModel().beginInit();

        // 更新 freeze 字段：从 0 到 lastIndex
        for (int i = 0; i <= lastIndex; i++) {
            // Only rows holding false are changed; rows already true are left as they are.
            if (Boolean.FALSE.equals(getModel().getValue(KEY_FREEZE, i))) {
                getModel().setValue(KEY_FREEZE, true, i); // 设置为 true
            }
        }

        // 更新 freezer 字段：从 0 到 firstIndex
        for (int i = 0; i < firstIndex; i++) {
            if (Boolean.TRUE.equals(getModel().getValue(KEY_FREEZER, i))) {
                getModel().setValue(KEY_FREEZER, false, i); // 设置为 false
            }
        }

        // 结束模型初始化操作
        getModel().endInit();

        // 更新视图中的 freeze 字段：从 0 到 lastIndex
        for (int i = 0; i <= lastIndex; i++) {
            // Refreshes each cell the loops above may have changed: freeze for rows 0 to
            // lastIndex, freezer for rows before firstIndex.
            getView().updateView(KEY_FREEZE, i);
        }

        // 更新视图中的 freezer 字段：从 0 到 firstIndex
        for (int i = 0; i < firstIndex; i++) {
            getView().updateView(KEY_FREEZER, i);
        }
    }

    /**
     * Mirror of afterMoveEntryUp for moves down. Scanning from the end leaves firstIndex as the
     * lowest row with freeze cleared and lastIndex as the lowest row with freezer ticked. Rows
     * below firstIndex lose freeze and rows below lastIndex gain freezer. Example: freeze T, F, T
     * gives firstIndex 1, so row 2 is unfrozen; freezer F, T, F gives lastIndex 1, so row 2 gets
     * freezer.
     */
    public void afterMoveEntryDown(AfterMoveEntryEventArgs e) {
        // 获取表格实体
        DynamicObjectCollection entryCollection = getModel().getEntryEntity(KEY_ENTRYENTITY);

        // 检查实体集合是否为空
        if (entryCollection == null || entryCollection.isEmpty()) {
            return;
        }
        
        int firstIndex = -1;
        int lastIndex = -1;

        // 获取实体集合的大小
        int size = entryCollection.size();
        
        // 从实体集合末尾开始向前遍历
        for (int i = size - 1; i >= 0; i--) {
        	DynamicObject obj = entryCollection.get(i);
        	
        	// 寻找 firstIndex 和 lastIndex
        	if (Boolean.FALSE.equals(obj.get(KEY_FREEZE))) {
        		firstIndex = i;
        	}
        	if (Boolean.TRUE.equals(obj.get(KEY_FREEZER))) {
        		lastIndex = i;
        	}
        }
        
        // 如果 firstIndex 和 lastIndex 都未被更新，则不执行任何操作
        if (firstIndex == -1 && lastIndex == -1) {
            return;
        }
        
        // 开始初始化模型操作
        getModel().beginInit();
        
        // 从 size-1 到 firstIndex，更新 KEY_FREEZE 的值为 false
        if (firstIndex != -1) {
	        // Each loop has its own guard, since one index can be -1 while the other is set.
	        for (int i = size - 1; i > firstIndex; i--) {
	            if (Boolean.TRUE.equals(getModel().getValue(KEY_FREEZE, i))) {
	                getModel().setValue(KEY_FREEZE, false, i);
	            }
	        }
        }

        // 从 size-1 到 lastIndex，更新 KEY_FREEZER 的值为 true
        if (lastIndex != -1) {
	        for (int i = size - 1; i > lastIndex; i--) {
	            if (Boolean.FALSE.equals(getModel().getValue(KEY_FREEZER, i))) {
	                getModel().setValue(KEY_FREEZER, true, i);
	            }
	        }
        }
        
        // 结束模型初始化操作
        getModel().endInit();
        
        // 更新视图中的 freeze 字段
        if (firstIndex != -1) {
	        // The freeze refresh also covers firstIndex itself, one row more than the writes
	        // above.
	        for (int i = size - 1; i >= firstIndex; i--) {
	            getView().updateView(KEY_FREEZE, i);
	        }
        }
        
        // 更新视图中的 freezer 字段
        if (lastIndex != -1) {
	        for (int i = size - 1; i > lastIndex; i--) {
	            getView().updateView(KEY_FREEZER, i);
	        }
        }
    }
    
    public void afterSetEntryBottom(AfterMoveEntryEventArgs e) {
        // Moving to the bottom gets the same repair as a move down.
        afterMoveEntryDown(e);
    }
    
    public void afterSetEntryTop(AfterMoveEntryEventArgs e) {
		// Moving to the top gets the same repair as a move up.
		afterMoveEntryUp(e);
    }

    /**
     * 判断是否列的前后顺序发生了变化
     * 
     * @param lastSeqs
     * @return
     */
    @SuppressWarnings("unchecked")
    private boolean hasSeqChange(Map<String, Integer> lastSeqs) {
        // Returns true as soon as a field key recorded at load time has a different seq now or is
        // missing from lastSeqs. Keys that exist only now, such as children added by a split, are
        // not checked. With no recorded order the result is false. Example: originally {A:1, B:2},
        // now {A:2, B:1} gives true.
        boolean changed = false;
        Map<String, Integer> originSeqs = new HashMap<>(16);
        if (this.getView().getPageCache().get(ORIGINSEQS) != null) {
            originSeqs =
                (Map<String, Integer>)SerializationUtils.fromJsonString(
                    this.getView().getPageCache().get(ORIGINSEQS), Map.class);
        }
        for (Map.Entry<String, Integer> entry : originSeqs.entrySet()) {
            if (!entry.getValue().equals(lastSeqs.get(entry.getKey()))) {
                // 位置变化返回true
                changed = true;
                break;
            }
        }
        return changed;
    }

    private void updateViewAndRecoverSelectRows() {
        // Reads the selection before the full view refresh and selects the same row indexes
        // afterwards, focusing the first. The indexes are reused as they are, so they point at
        // whichever rows now sit in those positions.
        EntryGrid grid = (EntryGrid)this.getView().getControl(KEY_ENTRYENTITY);
        int[] selectRows = grid.getSelectRows();
        this.getView().updateView();
        if (selectRows != null && selectRows.length > 0) {
            grid.selectRows(selectRows, selectRows[0]);
        }
    }

    private void updateViewAndRecoverSelectRows(String entryEntity) {
        // Same as the overload above, but refreshes only the named control.
        EntryGrid grid = (EntryGrid)this.getView().getControl(entryEntity);
        int[] selectRows = grid.getSelectRows();
        this.getView().updateView(entryEntity);
        if (selectRows != null && selectRows.length > 0) {
            grid.selectRows(selectRows, selectRows[0]);
        }
    }


    @Override
    public void click(EventObject evt) {
        Control control = (Control)evt.getSource();
        switch (control.getKey()) {
            // Cancel closes without returning anything to the parent.
            case KEY_BUTTON_CANCEL:
                this.getView().close();
                break;
            case KEY_BUTTON_CONFIRM:
                // When validation returns false, nothing is returned and the dialog stays open.
                if(validateData()) {
                    Map<String, Object> result = new HashMap<>(6);
                	// The source type is compared with "entry" to pick which reset path below
                	// runs.
                	boolean isEntry = StringUtils.equals((String)this.getView().getFormShowParameter().getCustomParams().get(SOURCE_TYPE),"entry");
                    // 首先处理重置按钮的逻辑
                    if ("true".equals(this.getPageCache().get(TAG_ISRESET))) {
                        // 在点击确定前，执行了重置按钮功能，必须立即保存
                        result.put(ACTION, "reset");
                        // After btnreset the result carries only action "reset" and the config
                        // key; the rows themselves are not sent.
                        String gridConfigKey = (String)this.getView().getFormShowParameter().getCustomParam(GRIDCONFIGKEY);
                        result.put(GRIDCONFIGKEY, gridConfigKey);
                    } else if ("true".equals(this.getPageCache().get(IS_RESET))) {
                        // For entry grids the reset configuration is sent, and
                        // getReturnDataToParent then replaces the action with "setConfig" and adds
                        // the current rows.
                        if (isEntry) {
                            result.put(ACTION, "reset");
                            String configRowsStr = (String)this.getView().getFormShowParameter().getCustomParam(RESETGRIDCONFIG);
                            result.put(RESETGRIDCONFIG, configRowsStr);
                            getReturnDataToParent(result);
                            this.getPageCache().put(IS_RESET, "false");
                            // The reset configuration is serialized again with plain field names
                            // and merged children removed, as covertToBeanList builds them, so an
                            // unchanged grid compares equal and the action goes back to "reset".
                            String resetConfig = removeLangForResetGridconfig();
                            if (result.get(GRIDCONFIG).equals(resetConfig)) {
                                result.put(ACTION, "reset");
                            }
                        } else {
                            // For any source other than "entry", the current user's saved setting
                            // under formId + "_reportlistap_gridConfig" is cleared, with the user
                            // id parsed as a long, and then the current rows are returned.
                            String formId = (String)this.getView().getFormShowParameter().getCustomParams().get("formId");
                            String configKey = formId + "_reportlistap_gridConfig";
                            UserConfigServiceHelper.clearSetting(
                                    Long.parseLong(RequestContext.get().getUserId()), configKey);
                            this.getPageCache().put(IS_RESET, "false");
                            getReturnDataToParent(result);
                        }
                    }
                    else {
                        // The final order, field key to seq, is compared with the order recorded
                        // in afterCreateNewData.
                        Map<String, Integer> lastSeqs = new HashMap<>(16);
                        DynamicObjectCollection cols =
                                this.getModel().getEntryEntity(KEY_ENTRYENTITY);
                        for (int i = 0; i < cols.size(); i++) {
                            lastSeqs.put(cols.get(i).getString(KEY_FIELDKEY),
                                    cols.get(i).getInt("seq"));
                        }

                        boolean flag = false;
                        // 报表来源时，存在已记录的动态列最大列数则需要带回配置
                        String sourceType = (String) this.getView().getFormShowParameter()
                            .getCustomParam(SOURCE_TYPE);
                        // For reports, a row whose recorded last split size is not -1 makes the
                        // result return even without edits.
                        if (StringUtils.isNotEmpty(sourceType) && StringUtils.equals(sourceType, "report")) {
                            // 获取表格列的配置信息
                            List<GridConfigurationRow> gridConfigurationRowList = getGridConfigRows();
                            for (GridConfigurationRow row : gridConfigurationRowList) {
                                if (row.getLastFlexMaxSize() != -1) {
                                    flag = true;
                                    break;
                                }
                            }
                        }
                        // The double negation reads: return the rows when the data changed, the
                        // order changed, the option tab was opened, or a report row has a recorded
                        // split size. Example: a reorder from {A:1, B:2} to {A:2, B:1} alone is
                        // enough.
                        if (!(!getModel().getDataChanged() && !hasSeqChange(lastSeqs) && !isOptionTabInitComplete()&&!flag)) {
                            getReturnDataToParent(result);
                        }
                    }
                    // 保存选项页参数并一同带回
                    saveOptionWithResult(result);
                    // The result goes back to the parent only when something was put in it; a
                    // confirm with no edits and no opened option tab returns nothing but still
                    // closes.
                    if (!CollectionUtils.isEmpty(result)) {
                        this.getView().returnDataToParent(result);
                    }
                    this.getView().close();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Restores the rows from resetGridConfig when IS_RESET is "true"; otherwise, or when that
     * configuration is blank or empty, the grid is left as it is.
     */
    private void resetGridControl() {
        // 获取前端传过来的表格列配置信息(从重置的key中取出数据)
        List<GridConfigurationRow> configRows = new ArrayList<>();
        if ("true".equals(this.getPageCache().get(IS_RESET))) {
            String configRowsStr =
                (String)this.getView().getFormShowParameter().getCustomParam(RESETGRIDCONFIG);
            if (StringUtils.isNotBlank(configRowsStr)) {
                configRows = SerializationUtils.fromJsonStringToList(configRowsStr,
                    GridConfigurationRow.class);
            }
        }
        if (!configRows.isEmpty()) {
            // 如果是报表，按initField还原列配置信息
            String sourceType =
                (String)this.getView().getFormShowParameter().getCustomParam(SOURCE_TYPE);
            // For reports, the initField parameter lists fields whose column settings are
            // restored; GridConfigRenderUtils.setInitField applies it to the parsed rows.
            if (StringUtils.equals(sourceType, "report")) {
                // 获取initFiled中封装的需要还原的字段
                String initFieldListStr =
                    (String)this.getView().getFormShowParameter().getCustomParam("initField");
                if (StringUtils.isNotEmpty(initFieldListStr)) {
                    List<Map<String, String>> initFieldList =
                        (List) SerializationUtils.fromJsonStringToList(initFieldListStr, Map.class);
                    GridConfigRenderUtils.setInitField(configRows, initFieldList);
                }
            }
            // The grid is cleared first, though convertToModel would also clear an occupied grid.
            // With IS_RESET still "true", isFlexSplit ignores cached split states during this load
            // and recomputes them from the defaults.
            this.getModel().deleteEntryData(ENTRYENTITY);
            convertToModel(configRows);
            this.getView().updateView(ENTRYENTITY);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Uses the grid's current row as the changed row. Ticking freeze freezes every row above
        // it, and clearing it unfreezes every row below, so frozen rows stay a run from the top.
        // Example: with five rows, ticking row index 2 freezes rows 0 and 1; clearing it unfreezes
        // rows 3 and 4. Only the first entry of the change set is read.
        if (KEY_FREEZE.equals(e.getProperty().getName())) {
            ChangeData changeData = e.getChangeSet()[0];
            Boolean newValue = (Boolean)changeData.getNewValue();
            getModel().beginInit();
            int curIdx = getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
            if (newValue) {
                // 设置上方所有的冻结标识勾选
                for (int i = curIdx - 1; i >= 0; i--) {
                    this.getModel().setValue(KEY_FREEZE, newValue, i);
                }
            } else {
                // 设置下方所有的冻结标识取消勾选
                for (int i = curIdx + 1; i < getModel().getEntryRowCount(KEY_ENTRYENTITY); i++) {
                    this.getModel().setValue(KEY_FREEZE, newValue, i);
                }
            }

            DynamicObjectCollection dynamicObjectCollection =
                this.getModel().getEntryEntity(KEY_ENTRYENTITY);
            // 找到其所有子节点，也全部更新为与父节点相同
            long id = changeData.getDataEntity().getLong("id");
            List<Integer> subRowIdx = getSubRowIdxByPid(dynamicObjectCollection, id);
            for (Integer rowIdx : subRowIdx) {
                // getSubRowIdxByPid returns seq values, turned into row indexes by subtracting
                // one; seq 4 becomes index 3.
                getModel().setValue(KEY_FREEZE, newValue, rowIdx - 1);
            }
            getModel().endInit();
            // 更新视图
            updateViewAndRecoverSelectRows();
        } else if (KEY_FREEZER.equals(e.getProperty().getName())) {
            ChangeData changeData = e.getChangeSet()[0];
            Boolean newValue = (Boolean)changeData.getNewValue();
            getModel().beginInit();
            int curIdx = getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
            int rowCnt = getModel().getEntryRowCount(KEY_ENTRYENTITY);
            if (newValue) {
                // 设置下方的所有的冻结标识勾选
                for (int i = curIdx + 1; i < rowCnt; i++) {
                    this.getModel().setValue(KEY_FREEZER, newValue, i);
                }
            } else {
                // 设置上方的所有的冻结标识取消勾选
                for (int i = curIdx - 1; i >= 0; i--) {
                    this.getModel().setValue(KEY_FREEZER, newValue, i);
                }
            }

            DynamicObjectCollection dynamicObjectCollection =
                this.getModel().getEntryEntity(KEY_ENTRYENTITY);
            // 找到其所有子节点，也全部更新为与父节点相同
            long id = changeData.getDataEntity().getLong("id");
            List<Integer> subRowIdx = getSubRowIdxByPid(dynamicObjectCollection, id);
            for (Integer rowIdx : subRowIdx) {
                getModel().setValue(KEY_FREEZER, newValue, rowIdx - 1);
            }
            getModel().endInit();

            // 更新视图
            updateViewAndRecoverSelectRows(KEY_ENTRYENTITY);
        } else {
            // 刷新工具条显示
            showItemBar();
        }
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        // Only field-edit post-backs are checked; cancelling keeps the model value, and the view
        // refresh puts the old value back on screen.
        if (e.getSource() instanceof FieldEdit) {
            FieldEdit fieldEdit = (FieldEdit)e.getSource();

            int rowIndex = e.getRowIndex();
            if (StringUtils.equalsIgnoreCase(fieldEdit.getKey(), KEY_HIDE)) {
                // Clearing hide shows a column. For a split child, whose key contains "___", the
                // post-back is cancelled when one more visible child would pass the report's
                // maximum.
                if (!((boolean)e.getValue())) {
                    String fieldKey = (String) this.getModel().getValue(KEY_FIELDKEY, rowIndex);
                    if (StringUtils.contains(fieldKey,"___") && validFlexColumnSize(fieldKey)) {
                        e.setCancel(true);
                        updateViewAndRecoverSelectRows();
                    }
                }
            }
            if (StringUtils.equalsIgnoreCase(fieldEdit.getKey(), KEY_FREEZER)) {
                // Freezer may not be ticked on a row that is frozen.
                if ((boolean) e.getValue() && ((boolean) this.getModel().getValue(KEY_FREEZE, rowIndex))) {
                    e.setCancel(true);
                    this.getView().updateView(KEY_FREEZER, rowIndex);
                }
            }

            if (StringUtils.equalsIgnoreCase(fieldEdit.getKey(), KEY_FREEZE)) {
                // Freeze may not be ticked on a row that has freezer ticked.
                if ((boolean) e.getValue() && ((boolean) this.getModel().getValue(KEY_FREEZER, rowIndex))) {
                    e.setCancel(true);
                    this.getView().updateView(KEY_FREEZE, rowIndex);
                }
            }
        }

    }

    /**
     * 判断表格指定列中是否存在指定值
     * 
     */
    private boolean isExistValueInCol(String key, Object value) {
        // Returns true at the first row whose value equals value. Before moving past a
        // non-matching row, it stops with false when that row's field key occurs anywhere in the
        // cached list of children hidden by hideFlex, by substring match. Example: with cache
        // "amt___3," and a search for hidden rows, a visible row "amt" ends the scan, since "amt"
        // is part of the cache text, and later rows are not checked.
        int curRows = getModel().getEntryRowCount(KEY_ENTRYENTITY);
        String cacheRes = this.getPageCache().get("field_hide_felx_key");
        for (int i = 0; i < curRows; i++) {
            if (Objects.equals(value, this.getModel().getValue(key, i))) {
                return true;
            }
            String fieldKey = (String) this.getModel().getValue(KEY_FIELDKEY, i);
            if (StringUtils.isNotEmpty(cacheRes) && cacheRes.contains(fieldKey)) {
                return false;
            }
        }
        return false;
    }

    /**
     * 批量设置表格某一列的勾选状态，报表的全部显示还需隐藏超出最大列数的动态列
     *
     * @param fieldName 字段名，目前支持冻结、隐藏
     * @param isOpen 是否打开开关
     * @param key 操作键，这里主要指类似按钮的key
     */
    private void toggleButton(String fieldName, boolean isOpen, String key) {
        // Sets the flag on every row, except that freeze-all skips rows with freezer ticked, so
        // the two flags never meet on one row. Example: freezer F, F, T gives freeze T, T and the
        // third row unchanged.
        getModel().beginInit();
        for (int i = 0, rowCount = getModel().getEntryRowCount(ENTRYENTITY); i < rowCount; i++) {
            // 冻结时，如果 KEY_FREEZER 存在且未勾选，才能设置 KEY_FREEZE
            if (!StringUtils.equalsIgnoreCase(fieldName, KEY_FREEZE) || !isOpen
                    || !(boolean)getModel().getValue(KEY_FREEZER, i)) {
                this.getModel().setValue(fieldName, isOpen, i);
            }
        }
        getModel().endInit();
        // 报表点击全部显示时，隐藏超出最大可显示列数的动态列
        String sourceType = (String) this.getView().getFormShowParameter().getCustomParam(SOURCE_TYPE);
        // Other sources only refresh the view and keep the selection.
        if (StringUtils.isEmpty(sourceType) || !StringUtils.equals("report",sourceType)) {
            updateViewAndRecoverSelectRows();
            return;
        }
        // Only show-all goes further; it passes isOpen false because it clears hide.
        if (("btnallshow").equals(key) && !isOpen) {
            IFormView parentView = this.getView()
                    .getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
            ReportList reportList = (ReportList)parentView.getControl("reportlistap");
            // Both cache strings come from the report list's own view; a missing list or entry
            // gives null, and the extra step is skipped after the refresh below.
            String flexMaxSizeShowMapStr = reportList == null ? null : reportList.getView().getPageCache().get("flexMaxSizeShowMap");
            String flexFieldCanSplitMapStr = reportList == null ? null : reportList.getView().getPageCache().get("flexFieldCanSplitMap");
            // 获取表格列的配置信息
            List<GridConfigurationRow> configurationRowList = getGridConfigRows();
            Map<String, Integer> flexSplitMap = configurationRowList.stream()
                 .collect(Collectors.toMap(GridConfigurationRow::getFieldKey, GridConfigurationRow::getFlexSplit, (o, o2) -> o));
            if (StringUtils.isEmpty(flexFieldCanSplitMapStr) || StringUtils.isEmpty(flexMaxSizeShowMapStr)) {
                updateViewAndRecoverSelectRows();
                return;
            }
            if (reportList != null && reportList.getFlexColumnSplitService() != null) {
                // The size map's keys are split at commas: the first part is looked up as the
                // field key and the second is used as the display name in the tip.
                Map<String,Integer> map = reportList.getFlexColumnSplitService().getFlexPropertiesSize();
                Map<String,String> flexMaxShowMap = (Map<String,String>)SerializationUtils.fromJsonString(flexMaxSizeShowMapStr, Map.class);
                Map<String,Boolean> flexFieldCanSplitMap = (Map<String,Boolean>)SerializationUtils.fromJsonString(flexFieldCanSplitMapStr, Map.class);
                for (Map.Entry<String,Integer> entry : map.entrySet()) {
                    boolean flag = true;
                    String[] entryKeys = entry.getKey().split(",");
                    Integer entryValue = entry.getValue();
                    int maxSize = Integer.parseInt(flexMaxShowMap.get(entryKeys[0]));
                    // Example: a size of 8 under key "amt,Amount" with maximum "5" shows the tip
                    // only when amt can split and is configured split, but in either case calls
                    // hideFlex to hide children past the fifth.
                    if (entryValue > maxSize) {
                        String fieldKey = entryKeys[0];
                        if (flexFieldCanSplitMap.containsKey(fieldKey) && flexFieldCanSplitMap.get(fieldKey) && flexSplitMap.get(fieldKey) == 1) {
                            showFlexExtendMaxTips(entryKeys[1], maxSize);
                        }
                        flag = false;
                    }
                    if (!flag) {
                        // Uses the overload that checks every splittable dynamic column of the
                        // parent report.
                        hideFlex(maxSize, entryKeys[0], parentView);
                    }
                }
            }

        }
        updateViewAndRecoverSelectRows();

    }

    /**
     * 动态列最大可显示列数小于拆分的列数时 隐藏超出的动态列
     * @param maxSize 实时最大可拆分列数
     * @param fieldKey 动态列字段KEY
     * @param parentView 报表列表页面
     */
    private void hideFlex(int maxSize, String fieldKey, IFormView parentView) {
        // Collects the parent row id of every dynamic column that can split, then hides extra
        // children under each, counting only children whose key contains fieldKey + "___". Each
        // per-parent call rewrites "field_hide_felx_key", so the cache ends with the list from the
        // last parent processed, which is empty when that parent has no matching children.
        if (parentView.getPageCache().get("flexFieldKeys") == null || parentView.getPageCache().get("flexFieldCanSplitMap") == null) {
            return;
        }
        List<String> flexFieldList = SerializationUtils.fromJsonStringToList(parentView.getPageCache().get("flexFieldKeys"), String.class);
        Map<String, Boolean> flexFieldCanSplitMap = (Map<String,Boolean>)SerializationUtils.fromJsonString(parentView.getPageCache().get("flexFieldCanSplitMap"), Map.class);
        DynamicObjectCollection collection = this.getModel().getEntryEntity(KEY_ENTRYENTITY);
        final List<Long> flexFieldPkIdList = new ArrayList<>();
        for (String key : flexFieldList) {
            // A key missing from the map counts as not splittable.
            boolean flag = flexFieldCanSplitMap.get(key) == null ? false : flexFieldCanSplitMap.get(key);
            if (!flag) {
                continue;
            }
            for (DynamicObject obj : collection) {
                if (key.equals(obj.getString(KEY_FIELDKEY))) {
                    flexFieldPkIdList.add(Long.valueOf(obj.getPkValue().toString()));
                    break;
                }
            }
        }
        for (Long parentId : flexFieldPkIdList) {
            hideFlex(collection, parentId, maxSize, fieldKey);
        }
    }
    /**
     * Like hideFlexByParentId, but rows whose key lacks key + "___" are skipped before counting,
     * and the field key of each row it hides is appended with a trailing comma. Example: key
     * "amt", maxSize 2, visible children amt___1 to amt___3 give the cache text "amt___3,".
     */
    private void hideFlex(DynamicObjectCollection dynamicObjectCollection, long pid, int maxSize, String key) {
        int count = 0;
        if (pid > 0) {
            final StringBuilder sb = new StringBuilder();
            for (DynamicObject dynamicObject : dynamicObjectCollection) {
                String fieldKey = dynamicObject.getString("fieldkey");
                if (!StringUtils.contains(fieldKey, key + "___")) {
                    continue;
                }
                long parentId = dynamicObject.getLong("pid");
                boolean isHide = dynamicObject.getBoolean(KEY_HIDE);
                if (pid == parentId && !isHide) {
                    count++;
                }
                if (pid ==parentId && count > maxSize) {
                    dynamicObject.set(KEY_HIDE, true);
                    sb.append(dynamicObject.get("fieldkey")).append(",");
                }
            }
            this.getPageCache().put("field_hide_felx_key", sb.toString());
        }
    }

    /**
     * 进行数据验证，具体规则如下
     * <ul>
     * <li>冻结列不能隐藏</li>
     * <li>冻结列需要在非冻结列之前</li>
     * <li>动态列显示的列数不能超过最大可显示列数</li>
     * </ul>
     * 
     */
    private boolean validateData() {
        boolean isValid = true;
        int colCount = getModel().getEntryRowCount(KEY_ENTRYENTITY);
        int realAppendTime = 0;
        for (int i = 0; i < colCount; i++) {
            boolean freeze = (boolean)this.getModel().getValue(KEY_FREEZE, i);
            boolean hide = (boolean)this.getModel().getValue(KEY_HIDE, i);
            // A row both frozen and hidden is reported with its 1-based row number, and the row
            // scan stops there.
            isValid = !freeze || !hide;
            if (!isValid) {
                this.getView().showErrorNotification(String.format(ResManager.loadKDString(
                    "在第%s行中，隐藏与冻结一起会导致无效。", "GridConfigPlugin_0",
                    BOS_FORM_BUSINESS, new Object[0]), i + 1));
                break;
            }

            // 统计冻结能否实现，原则是所有的冻结列必须在非冻结列之前
            if (!freeze) {
                // 非冻结行的后一行被冻结时，将统计值累加
                if (i < colCount - 1) {
                    Object nextFreeze = this.getModel().getValue(KEY_FREEZE, i + 1);
                    if ((boolean)nextFreeze) {
                        realAppendTime += 1;
                    }
                }
            }
        }

        if (realAppendTime != 0) {
            this.getView().showErrorNotification(ResManager.loadKDString("冻结列需要在非冻结列之前。",
                "GridConfigPlugin_2", BOS_FORM_BUSINESS, new Object[0]));
            return false;
        }
        // The dynamic-column limits are checked only after the two row rules.
        isValid = validFlexColumn();
        return isValid;
    }

    /**
     * Returns true when the parent has no report list or its caches are missing. Otherwise each
     * splittable dynamic column found in the grid has its visible children counted, and every
     * column over its maximum shows a tip, so several tips can appear before false is returned.
     */
    private boolean validFlexColumn() {
        IFormView parentView = this.getView()
                .getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        ReportList reportList = (ReportList)parentView.getControl("reportlistap");
        if (reportList == null) {
            return true;
        }
        if (parentView.getPageCache().get("flexFieldKeys") == null || parentView.getPageCache().get("flexFieldCanSplitMap") == null || parentView.getPageCache().get("flexMaxSizeShowMap") == null) {
            return true;
        }
        List<String> flexFieldList = SerializationUtils.fromJsonStringToList(parentView.getPageCache().get("flexFieldKeys"), String.class);
        Map<String, Boolean> flexFieldCanSplitMap = (Map<String,Boolean>)SerializationUtils.fromJsonString(parentView.getPageCache().get("flexFieldCanSplitMap"), Map.class);
        Map<String, String> flexMaxSizeShowMap = (Map<String,String>)SerializationUtils.fromJsonString(parentView.getPageCache().get("flexMaxSizeShowMap"), Map.class);
        DynamicObjectCollection collection = this.getModel().getEntryEntity(KEY_ENTRYENTITY);
        Map<Long, String> flexFieldMap = new HashMap<>();
        for (String fieldKey : flexFieldList) {
            if (!flexFieldCanSplitMap.get(fieldKey)) {
                continue;
            }
            for (DynamicObject obj : collection) {
                if (fieldKey.equals(obj.getString(KEY_FIELDKEY))) {
                    // The value packs key and display name as "key,name" and is split at commas
                    // below.
                    flexFieldMap.put(Long.valueOf(obj.getPkValue().toString()), fieldKey + "," + obj.getString(KEY_FIELDNAME));
                    break;
                }
            }
        }

        Boolean flag = true;
        for (Map.Entry<Long, String> entry : flexFieldMap.entrySet()) {
            Long parentId = entry.getKey();
            String[] keyAndName = entry.getValue().split(",");
            int size = countSubRowShowByPid(collection, parentId);
            int maxSize = Integer.parseInt(flexMaxSizeShowMap.get(keyAndName[0]));
            if (size > maxSize) {
                showFlexExtendMaxTips(keyAndName[1], maxSize);
                flag = false;
            }
        }
        if (!flag){
            return flag;
        }
        return true;
    }
    /**
     * Returns true, meaning the show must be refused, when one more visible child would pass the
     * limit. The parent key is the text before the first "___" in the child key. Example: maximum
     * 5 with 5 visible children gives 6 > 5, a tip and true. Without a report list or the max-size
     * cache it returns false and the change is allowed.
     */
    private boolean validFlexColumnSize(String fieldKey) {
        IFormView parentView = this.getView()
                .getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        ReportList reportList = (ReportList)parentView.getControl("reportlistap");
        if (reportList == null) {
            return false;
        }
        if (parentView.getPageCache().get("flexMaxSizeShowMap") == null) {
            return false;
        }

        Map<String, String> flexMaxSizeShowMap = (Map<String,String>)SerializationUtils.fromJsonString(parentView.getPageCache().get("flexMaxSizeShowMap"), Map.class);
        String flexKey = fieldKey.split("___")[0];
        DynamicObjectCollection collection = this.getModel().getEntryEntity(KEY_ENTRYENTITY);
        for (DynamicObject obj : collection) {
            if (flexKey.equals(obj.getString(KEY_FIELDKEY))) {
                Long parentId = Long.valueOf(obj.getPkValue().toString());
                int size = countSubRowShowByPid(collection, parentId);
                int maxSize = Integer.parseInt(flexMaxSizeShowMap.get(flexKey));
                if (size + 1 > maxSize) {
                    showFlexExtendMaxTips(obj.getString("fieldName"), maxSize);
                    return true;
                }
            }
        }
        return false;
    }

    private void showFlexExtendMaxTips(String fieldName, int maxSize) {
        // Fills the localized template with the column name and the maximum.
        this.getView().showTipNotification(String.format(ResManager.loadKDString(
                "%1$s最多拆分显示%2$s列。", "GridConfigPlugin_3",
                BOS_FORM_BUSINESS, new Object[0]), fieldName, maxSize));
    }

    /**
     * Counts visible direct children of pid plus every descendant of each; the descendants' hide
     * flags are not checked. Example: three children, one hidden, no grandchildren give 2. A pid
     * of zero or less gives 0.
     */
    private int countSubRowShowByPid(DynamicObjectCollection dynamicObjectCollection, long pid) {
        List<Integer> subRowIdx = new ArrayList<>(10);
        if (pid > 0) {
            for (DynamicObject dynamicObject : dynamicObjectCollection) {
                long parentId = dynamicObject.getLong("pid");
                boolean isHide = dynamicObject.getBoolean(KEY_HIDE);
                if (pid == parentId && !isHide) {
                    subRowIdx.add((Integer)dynamicObject.get("seq"));
                    List<Integer> subSubRowIdx = getSubRowIdxByPid(dynamicObjectCollection, dynamicObject.getLong("id"));
                    subRowIdx.addAll(subSubRowIdx);
                }
            }
        }
        return subRowIdx.size();
    }


    /**
     * 解析前端的配置，返回给上级页面
     * 
     * @param result
     */
    private void getReturnDataToParent(Map<String, Object> result) {
        List<GridConfigurationRow> configRows = covertToBeanList();

        // The action is set to "setConfig" unconditionally, replacing any action put earlier.
        result.put(ACTION, "setConfig");
        String gridConfigKey =
            (String)this.getView().getFormShowParameter().getCustomParam(GRIDCONFIGKEY);
        result.put(GRIDCONFIGKEY, gridConfigKey);
        // JSON of the tree as now shown, with split states taken from the cache.
        result.put(GRIDCONFIG, SerializationUtils.toJsonString(configRows));
        // Null when no merge happened in this dialog.
        result.put(REP_FLEX_CHILDREN_LIST, this.getPageCache().get(REP_FLEX_CHILDREN_LIST));
        // The original gridConfig string goes back unchanged as "gridConfigOld".
        result.put("gridConfigOld", this.getView().getFormShowParameter().getCustomParam(GRIDCONFIG));
        result.put(IS_SHOW_ZERO, this.getView().getFormShowParameter().getCustomParam("isshowzero"));
    }

    /**
     * 将前端数据转换成模型结构
     * 
     * @param storeSetting
     */
    private void convertToModel(List<GridConfigurationRow> storeSetting) {
        // Null or empty input leaves the grid untouched.
        if (storeSetting == null) {
            return;
        }
        
        int size = storeSetting.size();
        if (size <= 0) {
            return;
        }

        this.getModel().beginInit();
        if (getModel().getEntryRowCount(KEY_ENTRYENTITY) > 0) {
            this.getModel().deleteEntryData(KEY_ENTRYENTITY);
        }
        // One row is created for each top-level column; children are inserted under their parent
        // by insertIntoEntry.
        this.getModel().batchCreateNewEntryRow(KEY_ENTRYENTITY, size);
        int rowIndex = 0;
        for (GridConfigurationRow bean : storeSetting) {
            // rowIndex advances by the rows each column used. Example: A with two shown leaf
            // children and B: A is written at row 0 and returns 3, so B is written at row 3.
            rowIndex += insertIntoEntry(bean, rowIndex, bean.isFreeze(), bean.isFreezer(), configRow -> isFlexSplit(configRow));
        }
        this.getModel().endInit();
        this.getView().updateView(KEY_ENTRYENTITY);
    }

    /**
     * Decides whether a column's children are inserted. A cached state wins unless IS_RESET is
     * "true". Otherwise, without dynamic-column configuration or a matching entry, the children
     * are shown. For a matching entry, reset mode or flexSplit -1 falls back to defaultSplit,
     * giving "1" or "0"; any other flexSplit is used as text. The chosen state is cached. Example:
     * in reset mode with defaultSplit false, "0" is cached and the children are left out.
     */
    private boolean isFlexSplit(GridConfigurationRow configRow) {
        String flexSet = this.getPageCache().get(FLEX_SET_PREFIX + configRow.getFieldKey());
        if (StringUtils.isNotBlank(flexSet) && !"true".equals(this.getPageCache().get(IS_RESET))) {
            return FLEX_SPLIT_STAT.equals(flexSet);
        } else {
            String flexGridConfigRowStr =
                    (String) this.getView().getFormShowParameter().getCustomParam(FLEXGRIDCONFIG);
            if (StringUtils.isBlank(flexGridConfigRowStr) || StringUtils.equals(flexGridConfigRowStr, "[]")) {
                return true;
            } else {
                if (flexGridConfigRows == null) {
                    flexGridConfigRows = SerializationUtils.fromJsonStringToList(flexGridConfigRowStr,
                            FlexGridConfigRow.class);
                }
                if (flexGridConfigRows != null) {
                    for (FlexGridConfigRow flexGridConfigRow : flexGridConfigRows) {
                        if (configRow.getFieldKey().equals(flexGridConfigRow.getFieldKey())) {
                            int flexSplit = "true".equals(this.getPageCache().get(IS_RESET)) ? FLEX_NOSET_STAT : flexGridConfigRow.getFlexSplit();
                            flexSet = flexSplit == FLEX_NOSET_STAT ? (flexGridConfigRow.isDefaultSplit() ? FLEX_SPLIT_STAT : FLEX_MERGE_STAT) : flexSplit + "";
                            this.getPageCache().put(FLEX_SET_PREFIX + configRow.getFieldKey(), flexSet);
                            return FLEX_SPLIT_STAT.equals(flexSet);
                        }
                    }
                }
                return true;
            }
        }
    }

    /**
     * Writes one column into rowIndex and returns how many rows it and its shown descendants used.
     * Freeze and freezer are ORed with the flags passed from its ancestors, so a child of a frozen
     * column is frozen too.
     */
    private int insertIntoEntry(GridConfigurationRow configRow, int rowIndex, boolean isFreeze, boolean isFreezer, Predicate<GridConfigurationRow> showChildren) {
        int insertRows = 1;
        this.getModel().setValue(KEY_FIELDNAME, configRow.getFieldName(),
                rowIndex);
        this.getModel().setValue(KEY_COLWIDTH, configRow.getColWidth(), rowIndex);
        this.getModel().setValue(KEY_FIELDKEY, configRow.getFieldKey(), rowIndex);
        this.getModel().setValue(KEY_TEXTALIGN, configRow.getTextAlign(), rowIndex);
        this.getModel().setValue(KEY_FREEZE, isFreeze || configRow.isFreeze(), rowIndex);
        this.getModel().setValue(KEY_FREEZER, isFreezer || configRow.isFreezer(), rowIndex);
        this.getModel().setValue(KEY_HIDE, configRow.isHide(), rowIndex);
        List<GridConfigurationRow> childrenList = configRow.getChildren();
        if (!CollectionUtils.isEmpty(childrenList) && showChildren.test(configRow)) {
            for (GridConfigurationRow item : childrenList) {
                // Each child is inserted through insertEntryRow at the parent's row index and
                // written at the index it returns.
                int insertEntryRow = this.getModel().insertEntryRow(ENTRYENTITY, rowIndex);
                insertRows += insertIntoEntry(item, insertEntryRow, isFreeze, isFreezer, showChildren);
            }
        }

        // For a leaf column with flexSplit other than -1, the first load caches its value, and
        // later loads copy the cached state back into the row object.
        if (CollectionUtils.isEmpty(childrenList)) {
            if (configRow.getFlexSplit() != -1) {
                if (StringUtils.isEmpty(this.getPageCache().get(FLEX_SET_PREFIX + configRow.getFieldKey()))) {
                    this.getPageCache().put(FLEX_SET_PREFIX + configRow.getFieldKey(), String.valueOf(configRow.getFlexSplit()));
                } else {
                    configRow.setFlexSplit(Integer.parseInt(this.getPageCache().get(FLEX_SET_PREFIX + configRow.getFieldKey())));
                }
            }
        }

        return insertRows;
    }

    /**
     * 将模型数据转换成bean
     * 
     * @return
     */
    private List<GridConfigurationRow> covertToBeanList() {
        // Rebuilds the tree from the flat rows: pid 0 marks a top-level column, otherwise the row
        // joins the children of the bean with its parent's id. A parent must come before its
        // children in collection order, or the child is dropped. Split state comes from the cache,
        // -1 when none, and any set state resets flexMaxSize to 0.
        DynamicObjectCollection collection = this.getModel().getEntryEntity(KEY_ENTRYENTITY);
        Map<Integer, GridConfigurationRow> columnMap = new HashMap<>(collection.size());
        List<GridConfigurationRow> beans = new ArrayList<>(collection.size());
        for (DynamicObject config : collection) {
            // 这里对bean进行初始化
            GridConfigurationRow bean =
                    new GridConfigurationRow(new LocaleString(config.getString(KEY_FIELDNAME)),
                            config.getInt(KEY_COLWIDTH), config.getString(KEY_TEXTALIGN),
                            config.getString(KEY_FIELDKEY), config.getBoolean(KEY_HIDE),
                            config.getBoolean(KEY_FREEZE), config.getBoolean(KEY_FREEZER));
            String flexsetPageCacheVal = this.getPageCache().get(FLEX_SET_PREFIX + config.getString(KEY_FIELDKEY));
            String flexSet = StringUtils.isNotEmpty(flexsetPageCacheVal) ? flexsetPageCacheVal : FLEX_NOSET_STAT + "";
            if (StringUtils.isNotBlank(flexSet)) {
                bean.setFlexSplit(Integer.parseInt(flexSet));
                if (bean.getFlexSplit() != -1) {
                    bean.setFlexMaxSize(0);
                }
            }
            columnMap.put(config.getInt("id"), bean);
            int pid = config.getInt("pid");
            if (pid == 0) {
                // pid为0的即为父节点
                beans.add(bean);
            } else {
                GridConfigurationRow parentColumn = columnMap.get(pid);
                if (parentColumn != null) {
                    List<GridConfigurationRow> childColumns = parentColumn.getChildren();
                    childColumns.add(bean);
                }
            }
        }
        return beans;
    }

    /**
     * 解析获取所有子体的序号（递归获取）
     *
     * @param dynamicObjectCollection
     * @param pid
     * @return
     */
    private List<Integer> getSubRowIdxByPid(DynamicObjectCollection dynamicObjectCollection, long pid) {
        // Collects seq values depth-first: each direct child's seq is followed by those of its own
        // descendants, and the whole collection is scanned at each level. Example: parent P with
        // children C1 (child G) and C2 gives the seqs of C1, G, C2. A pid of zero or less gives an
        // empty list.
        List<Integer> subRowIdx = new ArrayList<>(10);
        if (pid > 0) {
            for (DynamicObject dynamicObject : dynamicObjectCollection) {
                long parentId = dynamicObject.getLong("pid");
                if (pid == parentId) {
                    subRowIdx.add((Integer)dynamicObject.get("seq"));
                    List<Integer> subSubRowIdx = getSubRowIdxByPid(dynamicObjectCollection, dynamicObject.getLong("id"));
                    subRowIdx.addAll(subSubRowIdx);
                }
            }
        }
        return subRowIdx;
    }

    @Override
    public void tabSelected(TabSelectEvent paramTabSelectEvent) {
        // Only the option tab is handled, and its form is opened once per dialog, tracked by the
        // "optiontabinit" cache entry.
        if (OPTIONTAB.equals(paramTabSelectEvent.getTabKey())) {
            // 检测是否已经初始化
            if (isOptionTabInitComplete()) {
                return;
            }
            String formId = null;
            // Only entry and report sources get an option form; for others nothing opens and the
            // tab is not marked, so each selection repeats the check.
            if (isEntryOrReport()) {
                formId = "bos_gridoptiontpl";
            }
            String entityNumber = getEntityNum();
            if (StringUtils.isNotBlank(formId)) {
                ParameterShowParameter parameter = new ParameterShowParameter();
                // The form opens inside this page's "option" container and receives the entity
                // number, the config key as extend, the grid user-parameter type and the source
                // type.
                parameter.getOpenStyle().setShowType(ShowType.InContainer);
                parameter.setFormId(formId);
                parameter.setCustomParam("bindformid", entityNumber);
                parameter.setCustomParam("extend",
                        this.getView().getFormShowParameter().getCustomParam(GRIDCONFIGKEY));
                parameter.setCustomParam("userparatype", UserParaType.GRID.getValue());
                parameter.setCustomParam(SOURCE_TYPE,
                        this.getView().getFormShowParameter().getCustomParam(SOURCE_TYPE));
                parameter.getOpenStyle().setTargetKey("option");
                // The page id is stored so getOption and saveOptionWithResult can find the form's
                // view later.
                this.getPageCache().put(LIST_OPTION_PAGE_ID, parameter.getPageId());
                this.getView().showForm(parameter);
                // 视图启动后，认为初始化已经成功
                updateOpTabInitStatus(true);
            }
        }
    }

    /**
     * 判断PageCache属性是否成功，表示选项卡已经被初始化
     * 
     * @return
     */
    private boolean isOptionTabInitComplete() {
        // A missing entry becomes the text "null", which parseBoolean reads as false.
        Object result = this.getPageCache().get("optiontabinit");
        return Boolean.parseBoolean(String.valueOf(result));
    }

    private void updateOpTabInitStatus(boolean status) {
        this.getPageCache().put("optiontabinit", String.valueOf(status));
    }

    /**
     * Serializes the option form's data entity to a map, including non-database properties and
     * default values but no complex properties; for sources other than entry or report it returns
     * an empty map.
     */
    private Map<String, Object> getOption() {
        String listOptionPageId = this.getPageCache().get(LIST_OPTION_PAGE_ID);
        IFormView listOptionView = this.getView().getViewNoPlugin(listOptionPageId);
        if (isEntryOrReport()) {
            IDataModel optionModel = listOptionView.getService(IDataModel.class);
            DynamicObject dataEntity = optionModel.getDataEntity();
            DynamicObjectSerializationBinder binder =
                    new DynamicObjectSerializationBinder(dataEntity.getDynamicObjectType());
            binder.setOnlyDbProperty(false);
            binder.setSerializeDefaultValue(true);
            DcJsonSerializer serializer = new DcJsonSerializer(binder);
            serializer.setSerializeComplexProperty(false);
            return serializer.serializeToMap(dataEntity, null);
        }
        return new HashMap<>();
    }

    private boolean isEntryOrReport() {
        Object sourceType = this.getView().getFormShowParameter().getCustomParams().get(SOURCE_TYPE);
        return "entry".equals(sourceType) || "report".equals(sourceType);
    }

    private void saveOptionWithResult(Map<String, Object> result) {
        // Runs only once the option tab has been opened. The option form's "parametersave"
        // operation runs first, then its data is added under "option", which makes the result
        // non-empty so it is returned.
        if (isOptionTabInitComplete()) {
            String listOptionPageId = this.getPageCache().get(LIST_OPTION_PAGE_ID);
            IFormView listOptionView = this.getView().getViewNoPlugin(listOptionPageId);
            if (listOptionView != null) {
                listOptionView.invokeOperation("parametersave");
                result.put("option", getOption());
            }
        }
    }
    
    /**
     * 去掉重置列配置中的多语言信息，并转换为JSON字符串
     * 
     * @return
     */
    private String removeLangForResetGridconfig() {
        // Returns the reset configuration serialized again with single-language names and merged
        // children dropped, or the raw parameter when it is blank, for comparison with the
        // gridConfig in the result.
        String configRowsStr  = (String) this.getView().getFormShowParameter().getCustomParam(RESETGRIDCONFIG);
        if (StringUtils.isNotBlank(configRowsStr)) {
            List<GridConfigurationRow> configurationRowList = SerializationUtils.fromJsonStringToList(configRowsStr,
                    GridConfigurationRow.class);
            removeLangForResetGridconfig(configurationRowList);
            configRowsStr = SerializationUtils.toJsonString(configurationRowList);
        }
        return configRowsStr;
    }
    
    private void removeLangForResetGridconfig(List<GridConfigurationRow> configurationRowList) {
        // Recurses through children; an empty or null list ends the recursion.
        if (CollectionUtils.isEmpty(configurationRowList)) {
            return;
        }
        for (GridConfigurationRow configurationRow : configurationRowList) {
            configurationRow.setFieldName(new LocaleString(configurationRow.getFieldName().toString()));
            // flexSplit 0 marks a merged column, so its children are cleared to match
            // covertToBeanList, which sees no child rows for a merged column.
            if (configurationRow.getFlexSplit() == 0) {
                configurationRow.setChildren(new ArrayList<>(0));
            }
            if (configurationRow.getChildren() != null && configurationRow.getChildren().size() > 0) {
                removeLangForResetGridconfig(configurationRow.getChildren());
            }
        }
    }
}
