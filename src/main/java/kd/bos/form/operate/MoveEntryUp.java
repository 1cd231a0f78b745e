/*
 * Moves the selected rows of an entry grid up one position in the form's data model. Both
 * beforeInvokeOperation and invokeOperation read the selected rows from the client view proxy and
 * pass them to isAllowMoveEntryUp. That check shows a tip and refuses the move for an empty
 * selection, a selection that reaches the first row of the loaded batch, a sorted or filtered
 * entry, or tree rows that span parents or sit directly under their parent. When the move is
 * allowed, the entry's attachment cache is dropped, card entries clear their selection, the model
 * moves the rows, and each sub entry grid is given the entry's new current row.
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
 * 单据体上移
 **/
@SdkPublic
public class MoveEntryUp extends EntryGridOperate {
    /**
     * Resource project passed with every tip text key when its localized message is loaded.
     */
    private static final String BOS_FORM_BUSINESS = "bos-form-business";
    /**
     * Static, so the service is looked up once when the class initializes and is shared by all
     * instances.
     */
    private static final IAttachmentOperateService attachmentOperateService = ServiceFactory.getService(IAttachmentOperateService.class);

    @Override
    public OperationResult invokeOperation() {
        String entryKey = this.getEntryKey();
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        AbstractFormDataModel model = (AbstractFormDataModel) getView().getService(IDataModel.class);
        // The row indexes come from the client-side grid state, so they reflect what the user has
        // selected in the view.
        int[] rowIndexs = proxy.getEntryState(entryKey).getSelectedRows();
        // Runs the same check as beforeInvokeOperation on the selection read above; if the move is
        // refused, nothing changes and a tip has already been shown.
        if (isAllowMoveEntryUp(model, rowIndexs)) {
            // Cached attachments for this page and entry are dropped before the rows move.
            attachmentOperateService.deleteAttachCache(this.getPageId(), entryKey);
            Control entry = getView().getControl(entryKey);
            if (entry instanceof CardEntry) {
                // Card entries have their client selection cleared before the model reorders the
                // rows.
                proxy.invokeControlMethod(entryKey, "clearSelRows", new Object[0]);
            }
            model.moveEntryRowsUp(entryKey, rowIndexs);
            // This cast is unconditional, so the control for entryKey must be an EntryGrid at this
            // point.
            EntryGrid entryGrid = (EntryGrid) getView().getControl(entryKey);
            List<String> subEntryGrids = entryGrid.getSubEntryGrids();
            if (subEntryGrids != null) {
                for (String subEntryGrid : subEntryGrids) {
                    // Every sub entry grid receives the entry's current row index, read after the
                    // move.
                    proxy.invokeControlMethod(subEntryGrid, "setGridPr", new Object[]{model.getEntryCurrentRowIndex(entryKey)});
                }
            }
        }

        return null;
    }

    private boolean isAllowMoveEntryUp(AbstractFormDataModel model, int[] rowIndexs) {
        // An empty selection gets the same tip as a minimum row of startRowIndex - 1.
        if (rowIndexs.length <= 0) {
            getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "MoveEntryUp_0", BOS_FORM_BUSINESS, new Object[0]), 3000);
            return false;
        }
        // First row of the loaded batch; it stays 0 unless the model reports entry page info with
        // a row count.
        int startRowIndex = 0;
        EntryInfo entryInfo = model.getEntryPageInfo(this.getEntryKey());
        if (entryInfo != null && entryInfo.getRowCount() != null) {
            startRowIndex = entryInfo.getStartRowIndex();
        }

        // The topmost selected row decides the range checks: with startRowIndex 0, a selection of
        // {3, 0} has minRow 0 and is refused as containing the first row, while {3, 1} goes on to
        // the later checks.
        int minRow = Arrays.stream(rowIndexs).min().getAsInt();
        // With startRowIndex 0, this matches a minimum of -1, which is treated as no real
        // selection.
        if (minRow == startRowIndex - 1) {
            getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "MoveEntryUp_0", BOS_FORM_BUSINESS, new Object[0]), 3000);
            return false;
        } else if (minRow <= startRowIndex) {
            // A startRowIndex above 0 means a later batch is loaded, so the tip names the batch's
            // first row instead of the entry's first row.
            if (startRowIndex > 0) {
                getView().showTipNotification(ResManager.loadKDString("选中行包含当前批次首行，无法上移。", "MoveEntryUp_4", BOS_FORM_BUSINESS, new Object[0]), 3000);
            } else {
                getView().showTipNotification(ResManager.loadKDString("选中行包含首行，无法上移。", "MoveEntryUp_1", BOS_FORM_BUSINESS, new Object[0]), 3000);
            }

            return false;
        } else {
            // Moving rows is refused while the entry is sorted or filtered.
            boolean isFilterAndSortModel = model.isFilterAndSortModel(this.getEntryKey());
            if (isFilterAndSortModel) {
                getView().showTipNotification(ResManager.loadKDString("请取消分录排序、过滤后再进行上移操作。", "MoveEntryUp_3", BOS_FORM_BUSINESS, new Object[0]), 3000);
                return false;
            }
            boolean bAllowMoveEntryUp=true;
            String entryKey = this.getEntryKey();
            EntryProp entryProp = (EntryProp)model.getProperty(entryKey);
            if (entryProp instanceof ITreeEntryProp) {
                // Every selected tree row must share the pid of the topmost selected row; the
                // first mismatch ends the check.
                Object pid = model.getTreeEntryEntityRow(entryProp, minRow).get("pid");

                for (int i : rowIndexs) {
                    if (!pid.equals(model.getTreeEntryEntityRow(entryProp, i).get("pid"))) {
                        getView().showTipNotification(ResManager.loadKDString("不支持跨节点上移。", "MoveEntryUp_2", BOS_FORM_BUSINESS, new Object[0]), 3000);
                        return false;
                    }
                }

                // the first selected row is directly below its parent node
                if (!pid.toString().equals("0") && pid.equals(model.getTreeEntryEntityRow(entryProp, minRow - 1).getPkValue())) {
                    // This is set when the pid's text is not "0" and the row at minRow - 1 is the
                    // parent itself, so the move is refused with the same tip as for the entry's
                    // first row.
                    bAllowMoveEntryUp = false;
                }
            }

            if (!bAllowMoveEntryUp) {
                getView().showTipNotification(ResManager.loadKDString("选中行包含首行，无法上移。", "MoveEntryUp_1", BOS_FORM_BUSINESS, new Object[0]), 3000);
            }

            return bAllowMoveEntryUp;
        }
    }

    /**
     * Runs the same move check before the base pre-invoke steps, so a refused move returns false
     * and super.beforeInvokeOperation is never reached.
     */
    @Override
    protected boolean beforeInvokeOperation(OperationResult result) {
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        int[] rowIndexs = proxy.getEntryState(this.getEntryKey()).getSelectedRows();
        AbstractFormDataModel model = (AbstractFormDataModel) getView().getService(IDataModel.class);
        if (!isAllowMoveEntryUp(model, rowIndexs)) {
            return false;
        }
        return super.beforeInvokeOperation(result);
    }
}
