/*
 * Inserts a row into an entry at the focused row, first clearing the entry's attachment cache.
 * Tree grids are expanded at that row and the new row is selected; with no focused row, a tip
 * notification shows for three seconds instead.
 */
package kd.bos.form.operate.formop;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.TreeSubEntryGrid;
import kd.bos.form.operate.EntryGridOperate;
import kd.bos.service.ServiceFactory;
import kd.bos.service.attachment.IAttachmentOperateService;

public class InsertEntry extends EntryGridOperate {
    private static final IAttachmentOperateService attachmentOperateService = ServiceFactory.getService(IAttachmentOperateService.class);

    @Override
    public OperationResult invokeOperation() {

        String entryKey = getEntryKey();
        AbstractGrid grid = (AbstractGrid) getView().getControl(entryKey);

        // A focus row below zero means no row is focused.
        int rowKey = grid.getEntryState().getFocusRow();
        if (rowKey >= 0) {
            // 清除该分录的附件缓存
            attachmentOperateService.deleteAttachCache(getPageId(), entryKey);
            IDataModel model = getView().getService(IDataModel.class);
            // The model returns the new row's index, and that index is what gets selected below.
            int newRowKey = model.insertEntryRow(entryKey, rowKey);
            // Tree grids are expanded at the focused row so the row inserted under it is shown.
            if (grid instanceof TreeEntryGrid) {
                ((TreeEntryGrid) grid).expand(rowKey);
            }
            if (grid instanceof TreeSubEntryGrid) {
                ((TreeSubEntryGrid) grid).expand(rowKey);
            }
            grid.selectRows(newRowKey);

        } else {
            getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "InsertEntry_0", "bos-form-business"), 3000);
        }
        // Null is returned on both paths, so no operation result is produced.
        return null;
    }

    @Override
    protected boolean isNeedSelectRows() {
        return true;
    }
}
