/*
 * Moves the selected rows of an entry grid down. beforeInvokeOperation and invokeOperation each
 * read the selected rows from the client proxy and run the same isAllowMoveEntryDown check. That
 * check shows a tip and refuses when nothing is selected, the last selected row ends the loaded
 * batch or the grid, the entry is filtered or sorted, or, for tree entries, the rows have
 * different parents or the last one has no later sibling. After a move, the page's attachment
 * cache for the entry is cleared and each sub-entry grid is told the new current row.
 */
package kd.bos.form.operate;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.ITreeEntryProp;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.service.ServiceFactory;
import kd.bos.service.attachment.IAttachmentOperateService;
import kd.sdk.annotation.SdkPublic;

/**
 * <p>
 * 下移分录操作。
 *
 */
@SdkPublic
public class MoveEntryDown extends EntryGridOperate {

    private static final String BOS_FORM_BUSINESS = "bos-form-business";
    /**
     * 附件操作服务
     */
    private static final IAttachmentOperateService attachmentOperateService = ServiceFactory.getService(IAttachmentOperateService.class);

    /**
     * 下移分录操作
     */
    public MoveEntryDown() {

    }

    /**
     * invokeOperation 方法是用以处理操作单据体行数据的移动，始终返回null
     */
    @Override
    public OperationResult invokeOperation() {

        String entryKey = getEntryKey();
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        AbstractFormDataModel model = (AbstractFormDataModel) getView().getService(IDataModel.class);
        // Selection is read again here rather than reused from beforeInvokeOperation, so the check
        // below runs a second time on the same rows.
        int[] rowIndexs = proxy.getEntryState(entryKey).getSelectedRows();
        if (isAllowMoveEntryDown(model, rowIndexs)) {
            //清空附件缓存
            attachmentOperateService.deleteAttachCache(getPageId(), entryKey);
            Control entry=getView().getControl(entryKey);
            //卡片分录清除控件选择行
            if(entry instanceof CardEntry){
                // Card entries have their client-side row selection cleared before the move.
                proxy.invokeControlMethod(entryKey, "clearSelRows",new Object[] {});
            }
            // WEB端，把选中的行下移
            model.moveEntryRowsDown(entryKey, rowIndexs);
            EntryGrid entryGrid = (EntryGrid)getView().getControl(entryKey);

            // Each sub-entry grid receives the parent entry's current row index after the move
            // through setGridPr.
            List<String> subEntryGrids = entryGrid.getSubEntryGrids();
            if(subEntryGrids != null){
                for(String subEntryGrid : subEntryGrids){
                    proxy.invokeControlMethod(subEntryGrid, "setGridPr", new Object[] { model.getEntryCurrentRowIndex(entryKey) });
                }
            }
        }
        // Always returns null, whether or not the move ran.
        return null;
    }

    /**
     * 校验是否可下移
     */
    private boolean isAllowMoveEntryDown(AbstractFormDataModel model, int[] rowIndexs) {
        String entryKey = getEntryKey();
        if (rowIndexs.length <= 0) {
            getView().showTipNotification(
                    ResManager.loadKDString("请选择要执行的数据。", "MoveEntryDown_0", BOS_FORM_BUSINESS),
                    3000);
            return false;
        }
        // Only the largest selected index matters for the end-of-range tests; the array is known
        // to be non-empty at this point.
        int maxRow = Arrays.stream(rowIndexs).max().getAsInt();
        int rowCount = model.getEntryRowCount(entryKey);
        EntryInfo entryInfo = model.getEntryPageInfo(getEntryKey());
        // For paged entries not fully loaded, the last row of the current batch acts as the limit.
        // Example: start 0, page size 50, 200 total rows initially, 202 rows now: the batch end is
        // 0 + (202 + 50 - 200) = 52, so a max row of 51 or more is refused.
        if (entryInfo != null && entryInfo.getRowCount() != null) {
            Integer initRowCount = entryInfo.getRowCount();
            int startRowIndex = entryInfo.getStartRowIndex();
            int pageSize = entryInfo.getPageSize();
            if ((startRowIndex + pageSize) < initRowCount) {
                int currentBatchEndRowIndex = startRowIndex + (rowCount + pageSize - initRowCount);
                if (maxRow >= (currentBatchEndRowIndex - 1)) {
                    getView().showTipNotification(
                            ResManager.loadKDString("选中行包含当前批次末行，无法下移。", "MoveEntryDown_4", BOS_FORM_BUSINESS),
                            3000);
                    return false;
                }
            }
        }

        // A selection that includes the last row of the entry cannot move down.
        if (maxRow >= (rowCount - 1)) {
            getView().showTipNotification(
                    ResManager.loadKDString("选中行包含末行，无法下移。", "MoveEntryDown_1", BOS_FORM_BUSINESS),
                    3000);
            return false;
        }
        // Moving rows is refused while the entry is filtered or sorted.
        boolean isFilterAndSortModel = model.isFilterAndSortModel(getEntryKey());
        if (isFilterAndSortModel) {
            getView().showTipNotification(
                    ResManager.loadKDString("请取消分录排序、过滤后再进行下移操作。", "MoveEntryDown_3", BOS_FORM_BUSINESS),
                    3000);
            return false;
        }

        boolean bAllowMoveEntryDown = true;
        EntryProp entryProp = (EntryProp) model.getProperty(entryKey);
        // For tree entries, moving is allowed only if a row after maxRow has the same pid. The
        // scan stops at the first index for which getTreeEntryEntityRow returns null.
        if (entryProp instanceof ITreeEntryProp) {
            bAllowMoveEntryDown = false;
            Object pid = model.getTreeEntryEntityRow(entryProp, maxRow).get("pid");

            for (int j = 1; model.getTreeEntryEntityRow(entryProp, maxRow + j) != null; j++ ) {
                if (pid.equals(model.getTreeEntryEntityRow(entryProp, maxRow + j).get("pid"))) {
                    bAllowMoveEntryDown = true;
                    break;
                }
            }
            // Every selected row must share that pid; rows under different parents are refused
            // before the sibling result is used.
            for (int i : rowIndexs) {
                if (!pid.equals(model.getTreeEntryEntityRow(entryProp, i).get("pid"))) {
                    getView().showTipNotification(
                            ResManager.loadKDString("不支持跨节点下移。", "MoveEntryDown_2", BOS_FORM_BUSINESS),
                            3000);
                    return false;
                }
            }
        }
        // No later sibling is reported with the same last-row tip.
        if (!bAllowMoveEntryDown) {
            getView().showTipNotification(
                    ResManager.loadKDString("选中行包含末行，无法下移。", "MoveEntryDown_1", BOS_FORM_BUSINESS),
                    3000);
        }
        return bAllowMoveEntryDown;
    }

    @Override
    protected boolean beforeInvokeOperation(OperationResult result) {

        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        int[] rowIndexs = proxy.getEntryState(getEntryKey()).getSelectedRows();

        AbstractFormDataModel model = (AbstractFormDataModel) getView().getService(IDataModel.class);

        // Runs the same checks before the parent's pre-operation step, so a refused move stops the
        // operation early.
        if (!isAllowMoveEntryDown(model, rowIndexs)) {
            return false;
        }

        return super.beforeInvokeOperation(result);
    }
}
