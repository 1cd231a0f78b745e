/*
 * ReturnData is an operation for list views that hands lookup data back through returnLookupData.
 * Both execute and invokeOperation do this and return null, and on other views they do nothing;
 * needSelectData reports that no selection is required.
 */
package kd.bos.form.operate.listop;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.list.IListView;

public class ReturnData extends DefaultDynamicFormOperate {
	public boolean needSelectData() {
		return false;
	}

	@Override
	public OperationResult execute() {
		if (this.getView() instanceof IListView) {
			IListView listView = (IListView) this.getView();
			listView.returnLookupData();
		}

		return null;
	}
	@Override
	protected OperationResult invokeOperation() {
		if (this.getView() instanceof IListView) {
			IListView listView = (IListView) this.getView();
			listView.returnLookupData();
		}

		return null;
	}
}
