/*
 * Next moves the bill to the following record, continuing onto later list pages and skipping keys
 * whose records no longer exist. It sets pkValue and the show parameter's pkId, which Navigation
 * then loads.
 */
package kd.bos.form.operate.listop;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.list.IListView;

public class Next extends Navigation {

	@Override
	protected boolean doNavigation() {

		// "invokeAfterDelete" suppresses the tips, so a caller running after a delete gets a
		// silent false.
		boolean isInvokeAfterDelete = Boolean
				.parseBoolean(getOption().getVariableValue("invokeAfterDelete", String.valueOf(false)));
		int currIndex = this.getCurrentRowIndex();
		if (currIndex == -1) {
			if (!isInvokeAfterDelete && !(this.getView().getParentView() instanceof IListView)) {
				String msg = ResManager.loadKDString("请重新从列表进入单据!", "Next_0", BOS_FORM_BUSINESS, new Object[0]);
				this.getView().showTipNotification(msg, 3000);
			}
			return false;
		}

		//下一行数据
		int nextRowIndex = currIndex + 1;

		//分页从1开始
		int nextPageIndex = this.getCurrentListPage() + 1;

		// Past the page end, the next page is loaded and the walk resumes at row 0. For example,
		// index 19 on a 20-key page moves to row 0 of the next page. The loop stops when no page
		// loads or the page is empty.
		boolean goNext = true;
		while (goNext) {
			if (nextRowIndex >= this.getCurrentListPagePKValues().size()) {
				boolean loadNextPageData = this.loadNextPageData(nextPageIndex);
				if (!loadNextPageData) {
					break;
				} else {
					nextPageIndex = nextPageIndex + 1;
					nextRowIndex = 0;
				}
			}

			// 两种情况不能获取下一条数据 1.未加载下一页  2.列表为空
			if (nextRowIndex >= this.getCurrentListPagePKValues().size()) {
				break;
			}

			Object nextPKValue = this.getPKByRowKey(nextRowIndex);
			if (!this.isExists(nextPKValue)) {
				nextRowIndex++;
				continue;
			}
			pkValue = nextPKValue;
			if ((this.getView().getFormShowParameter()) instanceof BillShowParameter) {
				((BillShowParameter) this.getView().getFormShowParameter()).setPkId(nextPKValue);
			}
			goNext = false;
		}


		// A null pkValue is reported as already being the last bill.
		if (pkValue == null) {
			if (isInvokeAfterDelete == false) {
				String msg = ResManager.loadKDString("已经是最后一张单据。", "Next_1", BOS_FORM_BUSINESS, new Object[0]);
				this.getView().showTipNotification(msg, 3000);
			}
			return false;
		}

		return true;
	}

}
