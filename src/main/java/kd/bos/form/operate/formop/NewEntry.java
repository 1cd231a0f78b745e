/*
 * Appends a new row to an entry and selects it in all related grids. When the model does not use a
 * table cache, a sub-entry first needs a current parent row. If the entry is paged with more rows
 * than the current page reaches, toLastPage and onFetchPageData move the grid to the last page and
 * fetch that page's rows into the collection. If fetching another batch would lose unsaved
 * changes, a confirm dialog is shown and no row is added. The reply comes back with sourceName
 * MessageCallBackType, which lets the fetch go ahead.
 */
package kd.bos.form.operate.formop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.operate.EntryGridOperate;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class NewEntry extends EntryGridOperate {

    private static final String BOS_FORM_BUSINESS = "bos-form-business";

    public OperationResult invokeOperation() {
        String entryKey = getEntryKey();
        IDataModel model = this.getView().getService(IDataModel.class);
        // Parent-row and paging checks apply only when the model has no table cache.
        if (!model.useTableCache()) {
            model.getDataEntity(true);
            IDataEntityProperty prop = model.getProperty(entryKey);
            if (prop.getParent() instanceof EntryType) {
                String parentName = prop.getParent().getName();
                int parentIndex = model.getEntryCurrentRowIndex(parentName);
                // A sub-entry with no selected parent row gets no new row.
                if (parentIndex < 0) {
                    return null;
                }
                DynamicObject parentRow = model.getEntryRowEntity(parentName, parentIndex);
                if (parentRow == null) {
                    return null;
                }
            }
            EntryInfo entryInfo = model.getEntryPageInfo(entryKey);
            if (entryInfo != null && entryInfo.getRowCount() != null) {
                int rowCount = entryInfo.getRowCount();
                int startRowIndex = entryInfo.getStartRowIndex();
                // Example: 250 rows, start index 0 and page size 100 give 250 > 100, so the grid
                // moves to the last page before the row is added.
                if (rowCount > (startRowIndex + entryInfo.getPageSize())) {
                    boolean isFetch = toLastPage(rowCount);
                    if (!isFetch) {
                        return null;
                    }
                }
            }
        }
        int newRowKey = model.createNewEntryRow(entryKey);
        List<AbstractGrid> entryGrids = getRelatedGrid();
        for (AbstractGrid grid : entryGrids) {
            // Every related grid selects the new row, not just the grid named by the entry key.
            grid.selectRows(newRowKey, true);
        }
        return null;
    }

    // 翻到分录最后一页
    private boolean toLastPage(int rowCount) {

        EntryGrid entryGrid = getEntryGrid();
        AbstractGrid.GridState entryState = entryGrid.getEntryState();
        //计算数据总页数
        int pageCount = rowCount / entryState.getPageRows() + (rowCount % entryState.getPageRows() > 0 ? 1 : 0);
        // An empty entry still counts as one page, so page 1 is used.
        if (pageCount == 0) {
            pageCount = 1;
        }
        boolean isFetch = onFetchPageData(rowCount, pageCount, entryState.getPageRows());
        if (isFetch) {
            // The page index changes and the grid rebinds only when the fetch went ahead;
            // otherwise the grid keeps its page.
            entryState.setCurrentPageIndex(pageCount);
            entryGrid.bindData(null);
        }
        return isFetch;
    }

    private boolean onFetchPageData(int rowCount, int pageIndex, int pageRows) {
        EntryGrid entryGrid = getEntryGrid();
        EntryInfo entryInfo = getModel().getEntryPageInfo(getEntryKey());
        // Example: page 3 at 100 rows starts at 200, and with 250 rows the end is min(300, 250) =
        // 250, so rows 200 to 249 must be in the loaded batch.
        int startIndex = (pageIndex - 1) * pageRows;
        int endIndex = Math.min(startIndex + entryGrid.getPageRow(), rowCount);
        // A fetch is needed only if the first or last row of the target page lies outside the
        // batch the model currently holds.
        if (!entryInfo.inCurrentPage(startIndex) || !entryInfo.inCurrentPage(endIndex - 1)) {
            getModel().getDataEntity(true);
            // 如果数据有改变提醒取消重新填写
            if (getModel().getDataChanged()) {
                // A call that arrives from the confirm dialog's reply skips the prompt and goes
                // straight to fetching.
                boolean isConfirm = "MessageCallBackType".equals(getParameter().get("sourceName"));
                if (!isConfirm) {
                    getOption().removeVariable("ishasright");
                    ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("contentChange", this);
                    Map<Integer, String> btnNameMaps = new HashMap<>();
                    btnNameMaps.put(
                            MessageBoxResult.Cancel.getValue(),
                            ResManager.loadKDString("返回编辑", "NewEntry_1", BOS_FORM_BUSINESS));
                    btnNameMaps.put(MessageBoxResult.Yes.getValue(),
                            ResManager.loadKDString("继续操作", "NewEntry_2", BOS_FORM_BUSINESS));
                    String msg = ResManager.loadKDString(
                            "检测到您有更改内容，请先保存再进行操作(由于大分录分批处理机制，跨批次编辑将会丢失数据)",
                            "NewEntry_5", BOS_FORM_BUSINESS);
                    getView().showConfirm(msg, getModel().getChangeDesc(),
                            MessageBoxOptions.OKCancel, getConfirmTypes(),
                            confirmCallBacks, btnNameMaps);
                    // False stops the new row until the user confirms from the dialog.
                    return false;
                }
            }
            DynamicObjectCollection coll = getModel().getEntryEntity(getEntryKey());
            if (coll.isEmpty()) {
                return true;
            }
            // Loads one batch of the model's entry page size, starting at the target page's first
            // row.
            coll.fetchEntryRows(startIndex, getModel().getEntryPageSize());
        }
        return true;
    }

    private IDataModel getModel() {
        return this.getView().getService(IDataModel.class);
    }

    private EntryGrid getEntryGrid() {
        return (EntryGrid) getView().getControl(getEntryKey());
    }
}
