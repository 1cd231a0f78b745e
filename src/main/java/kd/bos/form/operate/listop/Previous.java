/*
 * Previous walks the list backwards from the current record, loading earlier pages and skipping
 * records that no longer exist. It sets pkValue and the show parameter's pkId for Navigation to
 * load, or shows a tip and returns false.
 */
package kd.bos.form.operate.listop;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.list.IListView;

public class Previous extends Navigation {
    /**
     * Same value as the inherited constant, which this field hides.
     */
    private static final String BOS_FORM_BUSINESS = "bos-form-business";

    @Override
    protected boolean doNavigation() {
        boolean isInvokeAfterDelete = Boolean.parseBoolean(getOption().getVariableValue("invokeAfterDelete", String.valueOf(false)));

        int currIndex = this.getCurrentRowIndex();
        // 不是当前单据打开
        if (currIndex == -1) {
            if (!isInvokeAfterDelete && !(this.getView().getParentView() instanceof IListView)) {
                String msg = ResManager.loadKDString("请重新从列表进入单据!", "Previous_0", BOS_FORM_BUSINESS, new Object[0]);
                this.getView().showTipNotification(msg, 3000);
            }
            return false;
        }
        // 单据已经是第一张，不可向上翻页
        if (currIndex == 0 && this.getCurrentListPage() - 1 == 0) {
            if (!isInvokeAfterDelete) {
                String msg = ResManager.loadKDString("已经是第一张单据。", "Previous_2", BOS_FORM_BUSINESS, new Object[0]);
                this.getView().showTipNotification(msg, 3000);
            }
            return false;
        }
        // 获取上一张单据的PK值
        int prevPageIndex = this.getCurrentListPage() - 1;
        int prevRowIndex = currIndex - 1;
        // The loop continues while an earlier row or page remains. When the row drops below 0, it
        // loads prevPageIndex and resumes at that page's last key. For example, row 0 on page 3
        // loads page 2 at index size-1. The loop stops when a page fails to load or comes back
        // empty.
        while (prevPageIndex > 0 || prevRowIndex >= 0) {
            if (prevRowIndex < 0) {// 若上一页存在数据
                boolean loadPrevPageData = this.loadNextPageData(prevPageIndex);
                if (!loadPrevPageData) {
                    break;
                } else {
                    prevPageIndex = prevPageIndex - 1;
                    prevRowIndex = this.getCurrentListPagePKValues().size() - 1;
                }
            }
            // 若原来的页无数据
            if (prevRowIndex < 0) {
                break;
            }
            Object prevPKValue = this.getPKByRowKey(prevRowIndex);
            if (!this.isExists(prevPKValue)) {
                prevRowIndex--;
                continue;
            }
            pkValue = prevPKValue;
            if ((this.getView().getFormShowParameter()) instanceof BillShowParameter) {
                ((BillShowParameter) this.getView().getFormShowParameter()).setPkId(prevPKValue);
            }
            break;
        }

        if (pkValue == null) {
            if (isInvokeAfterDelete == false) {
                String msg = ResManager.loadKDString("已经是第一张单据。", "Previous_2", BOS_FORM_BUSINESS, new Object[0]);
                this.getView().showTipNotification(msg, 3000);
            }
            return false;
        }

        return true;
    }
}
