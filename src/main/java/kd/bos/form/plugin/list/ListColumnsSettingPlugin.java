/*
 * Runs a dialog in which a user edits the columns of a list: which are shown or frozen, their
 * width, their alignment and their order. The dialog is a tree grid with one row per column and
 * child rows for sub-columns. Rows are built from the column maps passed in the form's custom
 * parameters, or from the factory columns on reset. Saving turns the rows back into nested column
 * maps, stored as a per-user setting under the list key and the scheme. Split or merge state is
 * kept in the page cache as "flexset_" plus the field key, and the display limit as "flexMaxShow_"
 * plus the key; both are written while rows are built and read by the button listener, the
 * visibility checks and the save. Freeze edits from the freeze cell, the move handlers and
 * set-top/bottom are cascaded toward a block of frozen rows at the top.
 */
package kd.bos.form.plugin.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterField;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.SingleOrgContextHelper;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.SetEntryBottom;
import kd.bos.form.operate.SetEntryTop;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IListColumnsSetting;
import kd.bos.form.plugin.ListFieldsControlPlugin;
import kd.bos.list.ViewCommonUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

import org.jetbrains.annotations.NotNull;

/**
 * Implements IListColumnsSetting so a caller can get the edited configuration through
 * saveListColumnsSetting. State kept between events lives in the model rows and the page cache,
 * never in instance fields.
 */
public class ListColumnsSettingPlugin extends AbstractFormPlugin implements IListColumnsSetting {

    /**
     * 重置按钮标识
     */
    private static final String KEY_BUTTON_RESET = "reset";

    /**
     * 所有已固定按钮
     */
    private static final String KEY_BUTTON_ALL_ACTIVE = "btnallactive";

    /**
     * 所有固定按钮
     */
    private static final String KEY_BUTTON_ALL_FIXED = "btnallfiexd";

    /**
     * 所有显示按钮
     */
    private static final String KEY_BUTTON_ALL_SHOW = "btnallshow";

    /**
     * 所有隐藏按钮
     */
    private static final String KEY_BUTTON_ALL_HIDE = "btnallhide";

    /**
     * 实体列表标识
     */
    private static final String KEY_ENTRYENTITY = "entryentity";

    /**
     * 上移按钮
     */
    private static final String KEY_BUTTON_MOVE_UP = "btnmoveup";

    /**
     * 下移按钮
     */
    private static final String KEY_BUTTON_MOVE_DOWN = "btnmovedown";

    /**
     * Toolbar item that shows header columns and hides the others; createListColumnsSetEntry hides
     * it when every configured column is a header field.
     */
    private static final String KEY_BUTTON_ONLY_SHOW_HEADER = "btonlyshowheader";

    /**
     * Grid property holding a row's frozen flag, where true means frozen; also the key of the
     * toolbar-driven bulk freeze.
     */
    private static final String KEY_FREEZE = "ffixed";

    /**
     * Position used by the move handlers to read the frozen flag from a row object by index
     * instead of by property name.
     */
    private static final int KEY_FREEZE_COL_INDEX = 7;

    private static final String ENTITYID = "entityId";

    /**
     * 隐藏字段
     */
    private static final String FVISIBLE = "fvisible";

    /**
     * Page cache key. The value "true" makes createListColumnsSetEntry rebuild from the factory
     * columns, and makes saveListColumnsSetting clear the stored setting instead of saving rows.
     */
    private static final String ISRESET = "isReset";

    private static final String ENTRYENTITY = "entryEntity";

    /**
     * 用于区分是否单据列表绑定
     */
    private static final String ISLOOKUP = "isLookup";

    /**
     * 列字段标识
     */
    private static final String LISTFIELDKEY = "listFieldKey";

    /**
     * 列设置表格的宽度字段
     */
    private static final String FWIDTH = "fwidth";

    /**
     * 列配置中的宽度属性 width
     */
    private static final String WIDTH = "width";

    /**
     * Grid property holding the stored visibility bit value of a column; the bit helpers read it
     * back when saving so that bits this dialog does not edit are kept.
     */
    private static final String FVISIBLEVALUE = "fvisiblevalue";

    /**
     * 列表与单据列表显示 visible
     */
    private static final String VISIBLE = "visible";

    /**
     * 置顶按钮
     */
    private static final String KEY_BUTTON_SET_TOP = "btnsettop";

    /**
     * 置底按钮
     */
    private static final String KEY_BUTTON_SET_BOTTOM = "btnsetbottom";

    private static final Log log = LogFactory.getLog(ListFieldsControlPlugin.class);

    /**
     * 初始化事件插件
     */
    @Override
    public void initialize() {
        // The listener handles only the operation column keyed "flexset", so each row's split and
        // merge buttons are decided from that row's class and the cached flexset state of its
        // field key.
        EntryGrid entryGrid = this.getControl(ENTRYENTITY);
        entryGrid.addPackageDataListener(pkEvent -> {
            if ((pkEvent.getSource() instanceof OperationColumn)
                    && "flexset".equalsIgnoreCase(((OperationColumn) pkEvent.getSource()).getKey())) {
                String fclass = pkEvent.getRowData().getString("fclass");
                String fkey = "flexset_" + pkEvent.getRowData().getString("ffieldkey");
                // The cached value is "1" after a split and "0" after a merge, and absent if
                // neither has been recorded; when it is absent both buttons are hidden on a flex
                // row.
                String flexset = this.getPageCache().get(fkey);
                List<OperationColItem> operationColItems = (List<OperationColItem>) pkEvent.getFormatValue();
                for (OperationColItem operationColItem : operationColItems) {
                    // Rows whose class is not FlexListColumn never get split or merge buttons,
                    // whatever the cache holds.
                    if (("flexsplit".equalsIgnoreCase(operationColItem.getOperationKey())
                            || "flexmerge".equalsIgnoreCase(operationColItem.getOperationKey()))
                            && !"kd.bos.list.FlexListColumn".equals(fclass)) {
                        operationColItem.setVisible(false);
                        continue;
                    }
                    if ("flexmerge".equalsIgnoreCase(operationColItem.getOperationKey())
                            && "kd.bos.list.FlexListColumn".equals(fclass) && ("0".equals(flexset) || flexset == null)) {
                        operationColItem.setVisible(false); // 已合并的列不显示合并按钮
                    } else if ("flexsplit".equalsIgnoreCase(operationColItem.getOperationKey())
                            && "kd.bos.list.FlexListColumn".equals(fclass) && ("1".equals(flexset) || flexset == null)) {
                        operationColItem.setVisible(false); // 已拆分的列不显示拆分按钮
                    }
                }
            }
        });
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {
        this.addItemClickListeners("advcontoolbarap");
        this.addClickListeners("btnok");
        this.addClickListeners("btncancel");
        super.registerListener(e);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        TreeEntryGrid entryGrid = this.getControl(ENTRYENTITY);
        int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex(ENTRYENTITY);
        // The field key is read from the current row before the grid is rebuilt, so the new flex
        // state is stored for the column the operation ran on.
        String fieldName = (String) this.getModel().getValue("ffieldkey", entryCurrentRowIndex);
        // A split stores "1" and a merge stores "0". The button listener, createEntryRow and
        // addListColumn all read these values on later rebuilds and on save.
        if ("flexsplit".equals(afterDoOperationEventArgs.getOperateKey())) {
            this.getPageCache().put("flexset_" + fieldName, "1");
        } else if ("flexmerge".equals(afterDoOperationEventArgs.getOperateKey())) {
            this.getPageCache().put("flexset_" + fieldName, "0");
        }
        if ("flexsplit".equals(afterDoOperationEventArgs.getOperateKey())
                || "flexmerge".equals(afterDoOperationEventArgs.getOperateKey())) {
            createListColumnsSetEntry(EntityMetadataCache.getDataEntityType(getEntityId())); // 合并或者拆分，重新拆分表格，设置表格行
            this.getView().updateView(ENTRYENTITY);
            // Re-expands the row at the old index, so the sub-columns created by a split are
            // visible after the refresh.
            entryGrid.expand(entryCurrentRowIndex);
        }
        super.afterDoOperation(afterDoOperationEventArgs);
    }

    /**
     * 新建数据后初始化列设置表格
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // Builds the grid rows from the passed column configs and hides the scheme tip when there
        // is no scheme.
        this.initGridControl();
        super.afterCreateNewData(e);
        // Clears the changed flag so that filling the rows during creation does not count as
        // unsaved edits.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void afterBindData(EventObject e) {
        // The toolbar state depends on the filled rows, so it is set after binding rather than
        // during creation.
        this.showItemBar();
    }

    /**
     * 获取实体ID
     *
     * @return String entityId
     */
    private String getEntityId() {
        // The custom parameter holds a form id; FormMetadataCache maps it to its entity type id,
        // which the metadata lookup and the product-setting service need.
        String entityId = (String) this.getView().getFormShowParameter().getCustomParams().get(ENTITYID);
        entityId = FormMetadataCache.getFormConfig(entityId).getEntityTypeId();
        return entityId;
    }

    /**
     * 初始化工具栏按钮的显示状态
     */
    private void showItemBar() {
        // One frozen row is enough to show the unfreeze-all button (btnallactive) and hide
        // freeze-all; with none, the reverse. The same pairing is used below for hidden rows and
        // the show-all and hide-all buttons.
        if (this.isExistValueInCol(KEY_FREEZE, true)) {
            this.getView().setVisible(Boolean.TRUE, KEY_BUTTON_ALL_ACTIVE);
            this.getView().setVisible(Boolean.FALSE, KEY_BUTTON_ALL_FIXED);
        } else {
            this.getView().setVisible(Boolean.FALSE, KEY_BUTTON_ALL_ACTIVE);
            this.getView().setVisible(Boolean.TRUE, KEY_BUTTON_ALL_FIXED);
        }
        // FVISIBLE true marks a hidden row, so any hidden row offers show-all.
        if (this.isExistValueInCol(FVISIBLE, true)) {
            this.getView().setVisible(Boolean.TRUE, KEY_BUTTON_ALL_SHOW);
            this.getView().setVisible(Boolean.FALSE, KEY_BUTTON_ALL_HIDE);
        } else {
            this.getView().setVisible(Boolean.FALSE, KEY_BUTTON_ALL_SHOW);
            this.getView().setVisible(Boolean.TRUE, KEY_BUTTON_ALL_HIDE);
        }
    }

    /**
     * 判断实体表格中是否存在指定的模型值
     *
     * @param key   列标识
     * @param value 模型值
     * @return true / false
     */
    private boolean isExistValueInCol(String key, Object value) {
        // 获取实体表格数据
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity(KEY_ENTRYENTITY);
        // 遍历表格数据判断是否存在指定的模型值
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            // Objects.equals tolerates null cells. An empty grid returns false, which leads
            // showItemBar to offer freeze-all and hide-all.
            if (Objects.equals(value, dynamicObject.get(key))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 监听工具栏按钮的点击事件
     *
     * @param evt 点击事件
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        // The key is lower-cased with a fixed locale, so matching against the lower-case constants
        // does not depend on the user's locale.
        switch (key.toLowerCase(Locale.ENGLISH)) {
            case KEY_BUTTON_ALL_HIDE:
                // Marks every row hidden. Flex dimension limits only apply when showing, so every
                // row is hidden here.
                toggleButton(FVISIBLE, true);
                this.getView().setVisible(Boolean.TRUE, KEY_BUTTON_ALL_SHOW);
                this.getView().setVisible(Boolean.FALSE, KEY_BUTTON_ALL_HIDE);
                break;
            case KEY_BUTTON_ALL_SHOW:
                // Shows every row except flex dimensions past their parent's limit; see
                // toggleButton.
                toggleButton(FVISIBLE, false);
                this.getView().setVisible(Boolean.FALSE, KEY_BUTTON_ALL_SHOW);
                this.getView().setVisible(Boolean.TRUE, KEY_BUTTON_ALL_HIDE);
                break;
            case KEY_BUTTON_ALL_FIXED:
                // The bulk freeze is made between beginInit and endInit, the same bracket
                // propertyChanged uses for its cascades. The grid is then refreshed with the
                // selection restored.
                this.getModel().beginInit();
                toggleButton(KEY_FREEZE, true);
                this.getView().setVisible(Boolean.TRUE, KEY_BUTTON_ALL_ACTIVE);
                this.getView().setVisible(Boolean.FALSE, KEY_BUTTON_ALL_FIXED);
                this.getModel().endInit();
                this.updateViewAndRecoverSelectRows();
                break;
            case KEY_BUTTON_ALL_ACTIVE:
                this.getModel().beginInit();
                toggleButton(KEY_FREEZE, false);
                this.getView().setVisible(Boolean.FALSE, KEY_BUTTON_ALL_ACTIVE);
                this.getView().setVisible(Boolean.TRUE, KEY_BUTTON_ALL_FIXED);
                this.getModel().endInit();
                this.updateViewAndRecoverSelectRows();
                break;
            case KEY_BUTTON_RESET:
                // The flag is set before initGridControl so the rebuild takes the factory columns;
                // initGridControl stores "false" again once the rows exist.
                this.getPageCache().put(ISRESET, "true");
                this.getModel().beginInit();
                this.initGridControl();
                this.getModel().endInit();
                this.updateViewAndRecoverSelectRows();
                break;
            case KEY_BUTTON_ONLY_SHOW_HEADER:
                // Header rows are shown and other rows hidden by writing the row objects directly.
                // The collection is then pushed back into the model cache and the grid is
                // refreshed.
                DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity(ENTRYENTITY);
                for (DynamicObject dynamicObject : dynamicObjectCollection) {
                    String fclass = dynamicObject.getString("fclass");
                    if ("kd.bos.list.ListFlexDimension".equals(fclass)) {
                        // 列特性维度行保持原有显示状态
                    } else if (((Boolean) dynamicObject.get("fisheader"))) {
                        dynamicObject.set("fvisible", false);
                    } else {
                        dynamicObject.set("fvisible", true);
                    }
                }
                this.getModel().updateEntryCache(dynamicObjectCollection);
                this.getView().updateView(ENTRYENTITY);

                break;
            case KEY_BUTTON_SET_BOTTOM:
                // Both set-bottom and set-top run framework entry operations on the grid;
                // afterSetEntryBottom and afterSetEntryTop then repair the frozen block.
                this.setButtom();
                break;
            case KEY_BUTTON_SET_TOP:
                this.setTop();
                break;
            // Move up and move down need no work in this switch; the frozen block is repaired in
            // afterMoveEntryUp and afterMoveEntryDown.
            case KEY_BUTTON_MOVE_UP:
            case KEY_BUTTON_MOVE_DOWN:
            default:
                break;
        }
        super.itemClick(evt);
    }

    private void setTop() {
        SetEntryTop setEntryTop = new SetEntryTop(ENTRYENTITY, this.getView());
        setEntryTop.invokeOperation();
    }

    private void setButtom() {
        SetEntryBottom setEntryBottom = new SetEntryBottom(ENTRYENTITY, this.getView());
        setEntryBottom.invokeOperation();
    }

    /**
     * After a row moves up, every row from the top down to the last frozen row becomes frozen, so
     * a row moved into the frozen block joins it. Example: flags [T, F, T, F] give lastIndex 2, so
     * row 1 is frozen and rows 0 to 2 are refreshed.
     */
    public void afterMoveEntryUp(AfterMoveEntryEventArgs e) {
        // 向上移动行后，最后一个冻结行及其之前的行都置为冻结
        DynamicObjectCollection doc = this.getModel().getEntryEntity(KEY_ENTRYENTITY);
        if (doc == null || doc.isEmpty()) {
            return;
        }
        // The value -1 means no row is frozen, in which case both loops below do nothing.
        int lastIndex = -1;
        for (int i = 0; i < doc.size(); i++) {
            DynamicObject obj = doc.get(i);
            if(Boolean.TRUE.equals(obj.get(KEY_FREEZE_COL_INDEX))){
                lastIndex = i;
            }
        }
        // Values are set inside beginInit/endInit, and each touched cell is pushed to the view
        // afterwards.
        this.getModel().beginInit();
        for (int i = 0; i <= lastIndex; i++) {
            if (Boolean.FALSE.equals(this.getModel().getValue(KEY_FREEZE, i))){
                this.getModel().setValue(KEY_FREEZE, true, i);
            }
        }
        this.getModel().endInit();
        for (int i = 0; i <= lastIndex; i++) {
            this.getView().updateView(KEY_FREEZE, i);
        }
    }
    /**
     * After a row moves down, every row below the first unfrozen row is unfrozen. The backward
     * scan leaves firstIndex at the smallest unfrozen index, or at the last row if all are frozen.
     * Example: [T, F, T, F] gives firstIndex 1, so rows 2 and 3 are unfrozen and rows 3 down to 1
     * are refreshed.
     */
    public void afterMoveEntryDown(AfterMoveEntryEventArgs e) {
        // 向下移动行后，第一个非冻结行之后的行都置为非冻结
        DynamicObjectCollection doc = this.getModel().getEntryEntity(KEY_ENTRYENTITY);
        if (doc == null || doc.isEmpty()) {
            return;
        }
        int size = doc.size();
        int firstIndex = size - 1;
        for (int i = size - 1; i >= 0; i--) {
            DynamicObject obj = doc.get(i);
            if(Boolean.FALSE.equals(obj.get(KEY_FREEZE_COL_INDEX))){
                firstIndex = i;
            }
        }
        this.getModel().beginInit();
        for (int i = size-1; i > firstIndex; i--) {
            if (Boolean.TRUE.equals(this.getModel().getValue(KEY_FREEZE, i))){
                this.getModel().setValue(KEY_FREEZE, false, i);
            }
        }
        this.getModel().endInit();
        for (int i = size - 1; i >= firstIndex; i--) {
            this.getView().updateView(KEY_FREEZE, i);
        }
    }

    /**
     * Set-bottom is handled like a downward move and set-top like an upward move, since both can
     * carry a row across the frozen boundary.
     */
    public void afterSetEntryBottom(AfterMoveEntryEventArgs e){
        this.afterMoveEntryDown(e);
    }
    public void afterSetEntryTop(AfterMoveEntryEventArgs e){
        this.afterMoveEntryUp(e);
    }
    /**
     * 监听属性值改变事件
     *
     * @param e 属性值改变事件参数
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first entry of the change set is inspected, and changes to rows of any other
        // entity are ignored.
        ChangeData changeData = e.getChangeSet()[0];
        if (!KEY_ENTRYENTITY.equals(changeData.getDataEntity().getDataEntityType().getName())) {
            return;
        }
        // Freezing the current row also freezes every row above it, and unfreezing it also
        // unfreezes every row below it. Example: freezing row 3 sets rows 2, 1 and 0; unfreezing
        // row 3 in a six-row grid clears rows 4 and 5.
        if (KEY_FREEZE.equals(e.getProperty().getName())) {
            Boolean newValue = (Boolean) changeData.getNewValue();
            this.getModel().beginInit();
            int curIdx = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
            if (newValue) {
                for (int i = curIdx - 1; i >= 0; i--) {
                    this.getModel().setValue(KEY_FREEZE, newValue, i);
                }
            } else {
                for (int i = curIdx + 1; i < this.getModel().getEntryRowCount(KEY_ENTRYENTITY); i++) {
                    this.getModel().setValue(KEY_FREEZE, newValue, i);
                }
            }
            // Descendant rows of the changed row take the same value; getSubRowIdx returns seq
            // numbers, which are one more than the row index, hence rowIdx - 1.
            List<Integer> subRowIdx = getSubRowIdx(changeData, changeData.getDataEntity().getLong("id"), null);
            for (Integer rowIdx : subRowIdx) {
                this.getModel().setValue(KEY_FREEZE, newValue, rowIdx - 1);
            }
            this.getModel().endInit();
            this.updateViewAndRecoverSelectRows();
        } else {
            String fclass = changeData.getDataEntity().getString("fclass");
            // Showing or hiding a flex column, or one of its dimension rows, is checked against
            // that column's display limit before the toolbar is updated.
            if (FVISIBLE.equals(e.getProperty().getName()) && ("kd.bos.list.ListFlexDimension".equals(fclass) || "kd.bos.list.FlexListColumn".equals(fclass))) {
                // 判断是否选中/取消选中了列特性上的选中。
                DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity(KEY_ENTRYENTITY);
                // 1. 查找同pid下的选中列特性个数，如果选中大于最大可显示列特性个数，则提示列特性超出，并不允许操作
                List<Integer> subRowIdx = getSubRowIdxByPid(dynamicObjectCollection, "kd.bos.list.ListFlexDimension".equals(fclass)
                        ? changeData.getDataEntity().getLong("pid") : changeData.getDataEntity().getLong("id")
                        , row -> !row.getBoolean("fvisible"));
                // For a dimension row the shown rows are counted under its parent (pid); for the
                // flex column row itself they are counted under its own id. The predicate counts
                // rows whose hidden flag is false, that is, rows currently shown.
                int maxShow = getMaxShow(changeData.getDataEntity(), dynamicObjectCollection);
                // Example: with a limit of 20, showing a 21st dimension under the same column puts
                // the current row back to its old value, shows the tip with the parent's caption
                // and stops.
                if (subRowIdx.size() > maxShow) {
                    this.getModel().setValue(FVISIBLE, changeData.getOldValue(), this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY));
                    String name = getParentName(changeData.getDataEntity(), dynamicObjectCollection);
                    showFlexExtendMaxTips(name, maxShow);
                    return;
                }
            }
            // For every other grid change the show-all and hide-all buttons are kept in step with
            // whether any row is hidden.
            if (this.isExistValueInCol(FVISIBLE, true)) {
                this.getView().setVisible(Boolean.TRUE, KEY_BUTTON_ALL_SHOW);
                this.getView().setVisible(Boolean.FALSE, KEY_BUTTON_ALL_HIDE);
                int curIdx = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
                // When the visibility of a row is changed while any row is hidden, the current row
                // is unfrozen. Unlike the freeze cascade above, this call is not wrapped in
                // beginInit/endInit.
                if (FVISIBLE.equals(e.getProperty().getName())) {
                    this.getModel().setValue(KEY_FREEZE, Boolean.FALSE, curIdx);
                }

            } else {
                this.getView().setVisible(Boolean.FALSE, KEY_BUTTON_ALL_SHOW);
                this.getView().setVisible(Boolean.TRUE, KEY_BUTTON_ALL_HIDE);
            }
        }
    }

    /**
     * The limit is keyed by the row's own field key, or by its parent's when pid is non-zero. It
     * is read from page cache "flexMaxShow_" plus that key, which createEntryRow writes from the
     * factory column; with nothing cached it is 20. Example: a dimension whose parent has key "f1"
     * and cached value "5" gets 5.
     */
    private int getMaxShow(DynamicObject currentObject, DynamicObjectCollection dynamicObjectCollection) {
        String maxShowColumnKey = currentObject.getString("ffieldkey");
        Long pid = currentObject.getLong("pid");
        int maxShow = 20;
        if (pid != 0) {
            for (DynamicObject sDynamicObject : dynamicObjectCollection) {
                if (pid.equals(sDynamicObject.getLong("id"))) {
                    maxShowColumnKey = sDynamicObject.getString("ffieldkey");
                }
            }
        }
        String maxShowStr = this.getPageCache().get("flexMaxShow_" + maxShowColumnKey);
        if (maxShowStr != null) {
            maxShow = Integer.parseInt(maxShowStr);
        }
        return maxShow;
    }

    /**
     * Caption for the limit tip: the parent row's caption when pid is non-zero and a row with that
     * id exists, otherwise the row's own caption.
     */
    private String getParentName(DynamicObject currentObject, DynamicObjectCollection dynamicObjectCollection) {
        Long pid = currentObject.getLong("pid");
        String parentName = currentObject.getString("ffieldname");
        if (pid != 0l) {
            for (DynamicObject sDynamicObject : dynamicObjectCollection) {
                if (pid.equals(sDynamicObject.getLong("id"))) {
                    parentName = sDynamicObject.getString("ffieldname");
                }
            }
        }
        return parentName;
    }

    private void showFlexExtendMaxTips(String name, int maxShow) {
        // The localized template takes the column name as %1$s and the limit as %2$s through
        // String.format.
        this.getView().showTipNotification(String.format(ResManager.loadKDString("%1$s最多拆分显示%2$s列。", "ListFieldsControlPlugin_1", "bos-form-business", new Object[]{}), name, maxShow));
    }

    @NotNull
    private List<Integer> getSubRowIdx(ChangeData changeData, Long id, Function<DynamicObject, Boolean> function) {
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity(KEY_ENTRYENTITY);
        return getSubRowIdxByPid(dynamicObjectCollection, id, function);
    }

    /**
     * Collects descendants of pid depth-first: each matching child's seq is added, followed by its
     * own descendants. A child rejected by function is skipped with its whole subtree. pid 0,
     * which addListColumn treats as top level, gives an empty list. Every level rescans all rows.
     */
    private List<Integer> getSubRowIdxByPid(DynamicObjectCollection dynamicObjectCollection, Long pid, Function<DynamicObject, Boolean> function) {
        List<Integer> subRowIdx = new ArrayList<>();
        if (pid != 0) {
            for (DynamicObject dynamicObject : dynamicObjectCollection) {
                Long parentId = (Long) dynamicObject.get("pid");
                if (pid.equals(parentId)) {
                    if (function == null || (function != null && function.apply(dynamicObject))) {
                        // seq = 行索引 + 1
                        subRowIdx.add((Integer) dynamicObject.get("seq"));
                        // 找下级rows
                        List<Integer> subSubRowIdx = getSubRowIdxByPid(dynamicObjectCollection, (Long) dynamicObject.get("id"), function);
                        subRowIdx.addAll(subSubRowIdx);
                    }
                }
            }
        }
        return subRowIdx;
    }

    /**
     * 所有固定，所有隐藏按钮时批量修改所有行；全部显示时，超出最大可显示个数的列特性维度保持隐藏
     *
     * @param fieldName 要修改的字段
     * @param isOpen    要设置的值
     */
    private void toggleButton(String fieldName, boolean isOpen) {
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity(ENTRYENTITY);
        // Dimension rows are counted per parent in grid order, keyed by pid, so the position of
        // each dimension under its parent is known as the loop passes it.
        Map<Integer, Integer> flexVisbileCountMap = new HashMap<>(16);
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            String fclass = dynamicObject.getString("fclass");
            if ("kd.bos.list.ListFlexDimension".equals(fclass)) {
                int pid = dynamicObject.getInt("pid");
                if (flexVisbileCountMap.get(pid) == null) {
                    flexVisbileCountMap.put(pid, 1);
                } else {
                    Integer pidCount = flexVisbileCountMap.get(pid);
                    flexVisbileCountMap.put(pid, ++pidCount);
                }
                int maxShow = getMaxShow(dynamicObject, dynamicObjectCollection);
                // When showing all, dimensions past the parent's limit stay hidden, and the tip is
                // shown once per parent at the first row over the limit. Example: with limit 20,
                // the 21st dimension under a parent shows the tip and stays hidden; the 22nd stays
                // hidden silently.
                if (!isOpen && FVISIBLE.equals(fieldName) && flexVisbileCountMap.get(pid) > maxShow) {
                    if (flexVisbileCountMap.get(pid) == maxShow + 1) {
                        String name = getParentName(dynamicObject, dynamicObjectCollection);
                        showFlexExtendMaxTips(name, maxShow);
                    }
                    dynamicObject.set(fieldName, !isOpen);
                    continue;
                }
            }
            dynamicObject.set(fieldName, isOpen);

        }
        // Values were written to the row objects directly, so the collection is pushed back into
        // the model cache before the grid is refreshed.
        this.getModel().updateEntryCache(dynamicObjectCollection);
        this.getView().updateView(ENTRYENTITY);
    }

    /**
     * 更新页面并恢复选定行
     *
     */
    private void updateViewAndRecoverSelectRows() {
        EntryGrid grid = this.getView().getControl(ENTRYENTITY);
        // The selection is read before the refresh and then applied again, with the first selected
        // row as the focused one; an empty selection is left as it is.
        int[] selectRows = grid.getSelectRows();
        this.getView().updateView(ENTRYENTITY);
        if(selectRows == null || selectRows.length <= 0) return;
        grid.selectRows(selectRows, selectRows[0]);
    }

    private boolean isList() {
        // A missing parameter means false; otherwise its string form is parsed, so only "true" in
        // any letter case gives true.
        return this.getView().getFormShowParameter().getCustomParams().get("isList") == null ? false
                : Boolean.parseBoolean(this.getView().getFormShowParameter().getCustomParams().get("isList").toString());
    }

    @Override
    public Map<String, Object> saveListColumnsSetting(String schemeId) {
        Map<String, Object> listConfig = new HashMap<>();
        // When the reset flag is "true" the stored user setting is cleared and the map returned
        // has no listFieldControl entry. Otherwise the rows are saved and returned under
        // listFieldControl.
        if ("true".equals(this.getPageCache().get(ISRESET))) {
            UserConfigServiceHelper.clearSetting(Long.parseLong(RequestContext.get().getUserId()),
                    getSettingKey(schemeId, isLookup()));
        } else {
            List<Map<String, Object>> saveUserListColumnsSetting = this
                    .saveUserListColumnsSetting(schemeId);
            // 列表显示的变化
            listConfig.put("listFieldControl", saveUserListColumnsSetting);
        }
        return listConfig;
    }

    private List<Map<String, Object>> saveUserListColumnsSetting(String schemeId) {

        List<Map<String, Object>> listColumns = new ArrayList<>();

        // The lookup and list flags decide how the visibility bits are written for each column.
        boolean isLookup = isLookup();
        boolean isList = isList();
        DynamicObjectCollection dynamicObjectCollection = this.getModel()
                .getEntryEntity(ENTRYENTITY);
        // 按行id缓存已生成的列，用以把子列挂到父列下
        Map<Integer, Map<String, Object>> columnMap = new HashMap<>(dynamicObjectCollection.size());
        // The counter i is the 1-based position of the row in grid order and is saved as the
        // column's seq.
        int i = 0;
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            i++;
            addListColumn(listColumns, isLookup, isList, i, dynamicObject, columnMap, dynamicObjectCollection);
        }
        String listFieldsControlKey = getSettingKey(schemeId, isLookup);
        // An empty result clears the stored setting rather than saving an empty list.
        if (listColumns.isEmpty()) {
            UserConfigServiceHelper.clearSetting(Long.parseLong(RequestContext.get().getUserId()),
                    listFieldsControlKey);
        } else {
            // Saved as JSON under the current user's id from the request context and the key from
            // getSettingKey.
            UserConfigServiceHelper.setSetting(Long.parseLong(RequestContext.get().getUserId()),
                    listFieldsControlKey, SerializationUtils.toJsonString(listColumns));
        }
        return listColumns;
    }

    private String getSettingKey(String schemeId, boolean isLookup) {
        String listFieldsControlKey = this.getListFieldsControlKey();
        // The scheme id is appended only for non-lookup views with a non-blank scheme. Example:
        // key "K" with scheme "9" gives "K.9"; the same key in lookup mode stays "K".
        if (StringUtils.isNotBlank(schemeId) && !isLookup) {
            listFieldsControlKey = listFieldsControlKey + "." + schemeId;
        }
        return listFieldsControlKey;
    }

    private boolean isLookup() {
        return this.getView().getFormShowParameter().getCustomParams().get(ISLOOKUP) == null ? false
                : Boolean.parseBoolean(this.getView().getFormShowParameter().getCustomParams().get(ISLOOKUP).toString());
    }

    /**
     * 由表格行生成列配置
     *
     * @param columnMap               解析列特性时需要用到的列
     */
    private void addListColumn(List<Map<String, Object>> listColumns, boolean isLookup, boolean isList, int i, DynamicObject dynamicObject, Map<Integer, Map<String, Object>> columnMap,
                               DynamicObjectCollection dynamicObjectCollection) {
        // Turns one grid row into a column map and places it at top level or under its parent's
        // "items". columnMap is keyed by row id, so child rows find the map already built for
        // their parent.
        Map<String, Object> listColumn = new HashMap<>();
        listColumn.put("class", dynamicObject.get("fclass").toString());
        listColumn.put("caption", dynamicObject.getString("ffieldname"));
        listColumn.put(LISTFIELDKEY, dynamicObject.get("ffieldkey").toString());
        // 设置内容对齐方式，未选择时为 default
        listColumn.put("textAlign", StringUtils.isNotBlank(dynamicObject.get("falign")) ? dynamicObject.get("falign").toString() : "default");
        // 列配置内的字段宽度
        if (!Objects.equals(dynamicObject.getString(FWIDTH), "0")) {
            listColumn.put(WIDTH, dynamicObject.getString(FWIDTH));
        } else {
            listColumn.put(WIDTH, "");
        }
        // FVISIBLE true means hidden, so the parsed value is the hide flag passed to setVisible.
        boolean isHide = Boolean.parseBoolean((dynamicObject.get(FVISIBLE).toString()));
        setVisible(isLookup, isList, dynamicObject, listColumn, isHide);
        listColumn.put("fixed", Boolean.valueOf(dynamicObject.get("ffixed").toString()));
        listColumn.put("seq", i);
        // The map is registered before the parent lookup so this row's own children can attach to
        // it later.
        columnMap.put(dynamicObject.getInt("id"), listColumn);
        String flexset = this.getPageCache().get("flexset_" + dynamicObject.get("ffieldkey").toString());
        int pid = dynamicObject.getInt("pid");
        if (pid != 0) {
            Map<String, Object> pColumn = columnMap.get(pid);
            // If the parent row has not been turned into a map yet, it is converted first with seq
            // i + 1 and then looked up again.
            if (pColumn == null) {
                for (DynamicObject parentRow : dynamicObjectCollection) {
                    if (pid == parentRow.getInt("id")) {
                        addListColumn(listColumns, isLookup, isList, i + 1, parentRow, columnMap, dynamicObjectCollection);
                        break;
                    }
                }
            }
            pColumn = columnMap.get(pid);
            // When no row carries that id, the child column is placed nowhere and is left out of
            // the result.
            if (pColumn != null) {
                List<Map<String, Object>> childistColumns = (List<Map<String, Object>>) pColumn.get("items");
                if (childistColumns == null) {
                    childistColumns = new ArrayList<>(10);
                    pColumn.put("items", childistColumns);
                }
                childistColumns.add(listColumn);
            }
        } else {
            if ("0".equals(flexset)) {  // 当前列为合并状态
               // A merged column has no child rows in the grid, so the items of the column with
               // the same key in the incoming listColumns parameter are copied in to keep its
               // sub-columns.
               List<Map<String, Object>> lastListColumns = (List<Map<String, Object>>) this.getView().getFormShowParameter().getCustomParams().get("listColumns");
               if(lastListColumns != null) {
                   String ffieldkey = dynamicObject.get("ffieldkey").toString();
                   for (Map<String, Object> lastListColumn : lastListColumns) {
                       Object columnKey = lastListColumn.get(LISTFIELDKEY);
                       if (columnKey != null && ffieldkey.equals(columnKey.toString())) {
                           listColumn.put("items", lastListColumn.get("items"));
                           break;
                       }
                   }
               }
            }
            listColumns.add(listColumn);
        }
        // The split or merge state is saved with the column only when the page cache holds one for
        // its field key.
        if (flexset != null) {
            listColumn.put("flexset", flexset);
        }
    }

    private void setVisible(boolean isLookup, boolean isList, DynamicObject dynamicObject,
            Map<String, Object> listColumn, boolean isHide) {
        // 是否业务单据，不是的话只需要保存列表的隐藏列，不需要保存单据列表的隐藏列
        if (isList) {
            if (isLookup) {
                //业务单据存储列表视图对应设置
                int vi = getLookUpVi(dynamicObject, isHide);
                // Non-zero values also get bit 0b1000; zero stays zero. Example: lookup mode,
                // shown, stored value 5 makes getLookUpVi give 2 | 1 = 3, saved as 11.
                listColumn.put(VISIBLE, vi | (vi == 0 ? 0 : 0b1000));
            } else {
                // 业务单据存储单据列表对应设置
                int vi = getNotLookUpVi(dynamicObject, isHide);
                listColumn.put(VISIBLE, vi | (vi == 0 ? 0 : 0b1000));
            }
        } else {
            // Outside list mode the value is all or nothing: 0 when hidden and 0b111111 (63) when
            // shown.
            listColumn.put(VISIBLE, isHide ? 0 : 0b111111);

        }
    }

    private int getNotLookUpVi(DynamicObject dynamicObject, boolean isHide) {
        // Since & binds tighter than |, this keeps bit 0b010 of the stored value and sets bit
        // 0b001 only when shown. Example: hidden with stored value 6 gives 2 | 0 = 2, which
        // setVisible saves as 10.
        return 0b010 & Integer.parseInt(dynamicObject.get(FVISIBLEVALUE).toString())
                | (isHide ? 0 : 1);
    }

    private int getLookUpVi(DynamicObject dynamicObject, boolean isHide) {
        // Sets bit 0b010 only when shown and keeps bit 0b001 of the stored value. Example: hidden
        // with stored value 3 gives 0 | 1 = 1, saved as 9.
        return 0b010 & (isHide ? 0 : 2)
                | 0b001 & Integer.parseInt(dynamicObject.get(FVISIBLEVALUE).toString());
    }

    private String getListFieldsControlKey() {
        // The parameter must be present, since toString is called on it directly; it is the base
        // key for all saved and cleared settings.
        return this.getView().getFormShowParameter().getCustomParams().get("ListFieldsControlKey").toString();
    }

    private String getSchemeId() {
        // An absent scheme id gives an empty string, which makes initGridControl hide the scheme
        // tip.
        return this.getView().getFormShowParameter().getCustomParams().get("schemeId") != null
                ? this.getView().getFormShowParameter().getCustomParams().get("schemeId").toString() : "";
    }

    /**
     * 列设置字段只能设到第一层域或拆分域，子域没有。
     *
     * @param factorySetColumns
     * @param listColumnName    ffieldeky
     * @return
     */
    private Map<String, Object> getFactorySetColumn(List<Map<String, Object>> factorySetColumns,
                                                    String listColumnName) {
        // Searches depth-first by list field key. Children of a FlexListColumn are not searched,
        // so a flex column itself can match but its dimensions cannot; null when nothing matches.
        for (Map<String, Object> factorySetColumn : factorySetColumns) {
            String factoryFieldName = (String) factorySetColumn.get(LISTFIELDKEY);
            if (factoryFieldName.equals(listColumnName)) {
                return factorySetColumn;
            } else if (factorySetColumn.get("items") != null && !"kd.bos.list.FlexListColumn".equals(factorySetColumn.get("class"))) {
                // 拆分后的字段，无法设置。
                Map<String, Object> items = getFactorySetColumn((List<Map<String, Object>>) factorySetColumn.get("items"),
                        listColumnName);
                if (items != null) {
                    return items;
                }
            }
        }
        return null;
    }

    /**
     * @return 创建行，返回增加的列数。
     */
    @SuppressWarnings("unchecked")
    private int createEntryRow(MainEntityType mainEntityType, List<String> productFilterFields,
            Map<String, Object> listColumn, boolean isList, boolean isLookup, int rowIndex) {
        // Fills row rowIndex from listColumn and inserts a row for each child. It returns the rows
        // it filled: 1 for itself plus each child's return value, or 0 when the column is skipped.
        String listColumnName = String.valueOf(listColumn.get(LISTFIELDKEY));
        // Only the part of the key before the first dot is matched against the product filter
        // fields; for example "org.name" checks "org".
        String fieldKey = listColumnName.split("\\.")[0];
        // 产品设置中不可访问的字段不创建行
        if (!productFilterFields.isEmpty() && productFilterFields.contains(fieldKey)) {
            return 0;
        }
        FilterField filterField = FilterField.create(mainEntityType, listColumnName);
        if (filterField != null) {
            // 需要隐藏的组织字段不创建行
            if (SingleOrgContextHelper.isNeedHideOrg(filterField)) {
                return 0;
            }
        }
        this.getModel().setValue("ffieldkey", listColumnName, rowIndex);
        this.getModel().setValue("ffieldname",
                listColumn.get("caption") != null ? listColumn.get("caption").toString() : "", rowIndex);
        this.getModel().setValue("fwidth",
                listColumn.get(WIDTH) != null ? listColumn.get(WIDTH).toString() : "", rowIndex);
        this.getModel().setValue("falign", listColumn.get("textAlign"), rowIndex);
        this.getModel().setValue(FVISIBLEVALUE, listColumn.get(VISIBLE), rowIndex);
        // FVISIBLE stores 1 for hidden and 0 for shown, the reverse of the visibility test.
        this.getModel().setValue(FVISIBLE, isListColumnVisible(listColumn, isList, isLookup) ? 0 : 1, rowIndex);
        this.getModel().setValue("ffixed", listColumn.get("fixed"), rowIndex);

        Object listColumnClass = listColumn.get("class");
        this.getModel().setValue("fclass", listColumnClass, rowIndex);
        this.getModel().setValue("fisheader", listColumn.get("isHeaderField"), rowIndex);
        // Header fields get a fixed localized caption; other fields use entityCaption.
        // isHeaderField must be present, since toString is called on it.
        this.getModel().setValue("fentityname",
                Boolean.parseBoolean((listColumn.get("isHeaderField").toString()))
                        ? ResManager.loadKDString("表头", "ListFieldsControlPlugin_0", "bos-form-business", new Object[]{})
                        : listColumn.get("entityCaption"),
                rowIndex);

        List<Map<String, Object>> items = (List<Map<String, Object>>) listColumn.get("items");
        Object flexset = listColumn.get("flexset");
        int flexMaxShow = 20;
        List<String> showDimissions = new ArrayList<>(10);
        boolean isFactorySet = false;
        // For flex columns the factory column supplies the dimension whitelist and the display
        // limit. The limit is cached under "flexMaxShow_" for getMaxShow.
        if ("kd.bos.list.FlexListColumn".equals(listColumnClass)) { // 列特性标示
            String cachedflexset = this.getPageCache().get("flexset_" + listColumnName);
            Map<String, Object> factorySetColumn = getFactorySetColumn(this.getFactorySetColumns(), listColumnName);
            if (factorySetColumn != null) {
                showDimissions = (List<String>) factorySetColumn.get("showDimissions");
            }

            if (factorySetColumn != null && factorySetColumn.get("flexMaxShow") != null) {
                flexMaxShow = Integer.parseInt(factorySetColumn.get("flexMaxShow").toString());
                this.getPageCache().put("flexMaxShow_" + listColumnName, factorySetColumn.get("flexMaxShow").toString());
            }

            // If the column is split in this page ("1") but no items were passed in, the factory
            // items are used and marked as factory-set. A merged state, from the cache or from the
            // column when the cache has no split, drops the items so no sub-rows are created.
            if (items == null && "1".equals(cachedflexset)) {
                if (factorySetColumn != null) {
                    isFactorySet = true;
                    items = (List<Map<String, Object>>) factorySetColumn.get("items");
                }
            } else if (items != null && ("0".equals(cachedflexset) || (!"1".equals(cachedflexset) && flexset != null && "0".equals(flexset.toString())))) {
                items = null;  //合并状态不创建子列
            }

            // The incoming value is cached only when the page has none, so a split or merge done
            // in this page wins on later rebuilds.
            if (cachedflexset == null && flexset != null) { // 页面缓存中没有，取列表传来的值
                this.getPageCache().put("flexset_" + listColumnName, flexset.toString());
            }
        }

        // 计入当前行
        int batchCount = 1;
        if (items != null) {
            int maxShowIndex = 0; // 显示行数
            // The count of shown children is worked out before any row is created, so the limit
            // tip can tell whether the shown children exceed the limit.
            int visibleCount = getVisibleCount(isList, isLookup, listColumnClass, items, showDimissions);
            for (Map<String, Object> item : items) {
                if ("kd.bos.list.FlexListColumn".equals(listColumnClass)) {
                    // A dimension not listed in a non-empty showDimissions list gets no row at
                    // all.
                    if (showDimissions != null && !showDimissions.isEmpty() && !showDimissions.contains(String.valueOf(item.get(LISTFIELDKEY)))) {
                        continue;
                    }
                    // Each child gets a newly inserted row, and the index returned by
                    // insertEntryRow is the row that is filled.
                    int i = this.getModel().insertEntryRow(ENTRYENTITY, rowIndex);
                    batchCount += createEntryRow(mainEntityType, productFilterFields, item, isList, isLookup, i);
                    boolean visible = !Boolean.parseBoolean((this.getModel().getValue(FVISIBLE, i)).toString());

                    // Example: with flexMaxShow 3 and five shown dimensions, the third shown row
                    // triggers the tip, and the fourth and fifth are set hidden.
                    if (visible) {
                        maxShowIndex++;
                        if (maxShowIndex >= flexMaxShow) {
                            if (maxShowIndex == flexMaxShow) {
                                if (visibleCount > flexMaxShow) { //取最多个数判断
                                    String flexCaption = this.getModel().getValue("ffieldname", rowIndex).toString();
                                    showFlexExtendMaxTips(flexCaption, flexMaxShow);
                                }
                            } else if (maxShowIndex > flexMaxShow) {
                                this.getModel().setValue(FVISIBLE, 1, i);
                            }
                        }
                    } else {
                        // 取出厂设置的子列时，在最大可显示个数内将隐藏列置为显示
                        if (isFactorySet && maxShowIndex < flexMaxShow) {
                            maxShowIndex++;
                            this.getModel().setValue(FVISIBLE, 0, i);
                        }
                    }
                } else {
                    // Children of other column classes are inserted and filled without any display
                    // limit.
                    batchCount += createEntryRow(mainEntityType, productFilterFields, item, isList, isLookup,
                            this.getModel().insertEntryRow(ENTRYENTITY, rowIndex));
                }
            }
        }
        return batchCount;
    }

    /**
     * Counts the shown children of a flex column after the same showDimissions filter used when
     * rows are created; any other class gives 0.
     */
    private static int getVisibleCount(boolean isList, boolean isLookup, Object listColumnClass, List<Map<String, Object>> items, List<String> showDimissions) {
        int visibleCount = 0;
        for (Map<String, Object> item : items) {
            if ("kd.bos.list.FlexListColumn".equals(listColumnClass)) {
                if (showDimissions != null && !showDimissions.isEmpty() && !showDimissions.contains(String.valueOf(item.get(LISTFIELDKEY)))) {
                    continue;
                }
                if (isListColumnVisible(item, isList, isLookup)) {
                    visibleCount++; // 显示隐藏状态
                }
            }
        }
        return visibleCount;
    }

    /**
     * 列是否可显示
     *
     * @param listColumn
     * @param isList     业务单据/不是单据
     * @param isLookup   单据列表/列表
     * @return
     */
    private static boolean isListColumnVisible(Map<String, Object> listColumn, boolean isList, boolean isLookup) {
        // The visible value is parsed as an int and judged by ViewCommonUtil for the current list
        // and lookup mode.
        int visibleValue = Integer.parseInt(listColumn.get(VISIBLE).toString());
        return ViewCommonUtil.getListColumnVisible(isList, isLookup, visibleValue);
    }

    private void initGridControl() {
        this.createListColumnsSetEntry(EntityMetadataCache.getDataEntityType(getEntityId()));// 修改表格数据
        // The flag is reset after the rebuild, so only this rebuild uses the factory columns.
        this.getPageCache().put("isReset", "false");

        if (StringUtils.isBlank(this.getSchemeId())) {
            this.getView().setVisible(false, new String[]{"schemetips"});
        }
    }

    /**
     * 根据列配置创建列设置表格行
     *
     * @param mainEntityType
     */
    private void createListColumnsSetEntry(MainEntityType mainEntityType) {
        List<Map<String, Object>> listColumns = (List<Map<String, Object>>) this.getView().getFormShowParameter()
                .getCustomParams().get("listColumns");
        // On reset the factory columns replace the incoming ones, and setFlexSplit applies each
        // flex column's default split before the rows are built.
        if ("true".equals(this.getPageCache().get(ISRESET))) {
            listColumns = this.getFactorySetColumns();
            setFlexSplit(listColumns);
        }
        // Existing rows are deleted first, so rebuilds after a split, merge or reset do not
        // duplicate rows.
        this.getModel().deleteEntryData(ENTRYENTITY);
        boolean isLookup = isLookup();
        boolean isList = isList();
        // 获取产品过滤字段
        List<String> productFilterFields = getProductFilterField();

        // The batch size counts top-level columns that pass the same filters as createEntryRow, so
        // one empty row per kept top-level column is created up front; child rows are inserted
        // later.
        int batchsize = getBatchSize(mainEntityType, listColumns, productFilterFields);

        // With nothing to show the grid stays empty and the header-only button is left as it is.
        if (batchsize == 0){
            return;
        }

        this.getModel().batchCreateNewEntryRow(ENTRYENTITY, batchsize);
        int rowindex = 0;
        // 判断是否全表头字段
        boolean isAllHeadField = true;
        for (Map<String, Object> listColumn : listColumns) {
            if (listColumn.get(LISTFIELDKEY) == null) {
                continue;
            }
            if (isAllHeadField && !Boolean.parseBoolean(listColumn.get("isHeaderField").toString())) {
                // 只有在前面字段全部是表头字段，并且本次字段是表头字段的前提下才需要判断 判断是否只存在表头字段 一旦判断
                // 为false后就不再需要判断
                isAllHeadField = false;
            }
            // Each call returns the rows it filled, including inserted children, so the next
            // column starts after them. Example: a column with two sub-columns returns 3, moving
            // rowindex from 0 to 3.
            rowindex += createEntryRow(mainEntityType, productFilterFields, listColumn, isList, isLookup, rowindex);
        }

        if (isAllHeadField) {
            this.getView().setVisible(false, KEY_BUTTON_ONLY_SHOW_HEADER);
        }

    }

    // 默认合并处理
    private void setFlexSplit(List<Map<String, Object>> listColumns) {
        // Walks the columns recursively. A flex column that is not split by default loses its
        // items, which means it is merged. The cached state is updated only when one exists: "0"
        // for merged, "1" for split. Other columns with items are searched further down.
        for (Map<String, Object> listColumn : listColumns) {
            if ("kd.bos.list.FlexListColumn".equals(listColumn.get("class"))) {
                if (!isDefaultSplit(listColumn)) {
                    listColumn.remove("items");
                }
                if (this.getPageCache().get("flexset_" + listColumn.get(LISTFIELDKEY)) != null) {
                    this.getPageCache().put("flexset_" + listColumn.get(LISTFIELDKEY), !isDefaultSplit(listColumn) ? "0" : "1");
                }
            } else {
                if (listColumn.get("items") != null) {
                    setFlexSplit((List<Map<String, Object>>) listColumn.get("items"));
                }
            }
        }
    }

    /**
     * Counts only top-level entries; keys missing, hidden organization fields and product-filtered
     * fields are not counted.
     */
    private int getBatchSize(MainEntityType mainEntityType, List<Map<String, Object>> listColumns, List<String> productFilterFields) {
        int batchsize = 0;
        @SuppressWarnings("unchecked")
        Iterator<Map<String, Object>> it = listColumns.iterator();
        while (it.hasNext()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> listColumn = it.next();
            if (listColumn.get(LISTFIELDKEY) == null) {
                continue;
            }
            String listColumnName = String.valueOf(listColumn.get(LISTFIELDKEY));

            String fieldKey = listColumnName.split("\\.")[0];

            FilterField filterField = FilterField.create(mainEntityType, listColumnName);
            if (filterField != null) {

                // 需要隐藏的组织字段直接跳过
                if (filterField == null || SingleOrgContextHelper.isNeedHideOrg(filterField)) {
                    continue;
                }
            }

            // A column whose first key segment is in the product filter list is not counted.
            if (!productFilterFields.isEmpty()
                    && (productFilterFields.isEmpty() || productFilterFields.contains(fieldKey))) {
                continue;
            }

            batchsize++;
        }
        return batchsize;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> getFactorySetColumns() {
        List<Map<String, Object>> factorySetColumns = (List<Map<String, Object>>) this.getView()
                .getFormShowParameter().getCustomParams().get("factorySetColumns");
        return factorySetColumns;
    }

    private boolean isDefaultSplit(Map<String, Object> listColumn) {
        // A missing isDefaultSplit counts as split by default.
        Object isFlexSplit = listColumn.get("isDefaultSplit");
        return isFlexSplit == null ? true : Boolean.parseBoolean(isFlexSplit.toString());
    }

    /**
     * 获取产品过滤字段
     *
     * @return List 当前实体列表的产品过滤字段
     */
    private List<String> getProductFilterField() {
        // Gets ProductSettingService from ServiceFactory for the fields the product settings deny
        // for this entity; columns whose first key segment is listed get no row.
        ProductSettingService service = ServiceFactory.getService(ProductSettingService.class);
        return service.getFormDisVisitField(this.getEntityId());
    }

}
