/*
 * Copies the selected rows of an entry grid through the model, reading the rows from the client
 * view proxy and two optional operation parameters.
 */
package kd.bos.form.operate.formop;

import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.operate.EntryGridOperate;
import kd.sdk.annotation.SdkPublic;

/**
 * 表单上【复制行】按钮
 * 
 */
@SdkPublic
public class CopyEntryRow extends EntryGridOperate {

	private static final String IS_COPY_RELATE_ENTITY = "isCopyRelateEntity";
	private static final String COPY_ENTRY_POS = "CopyEntryPos";

	@Override
	public OperationResult invokeOperation() {

		String entryKey = getEntryKey();
		Map<String, Object> parameter = getParameter();
		// isCopyRelateEntity defaults to false when the parameter is absent and is passed through
		// to the model.
		Boolean isCopyRelateEntity = parameter.containsKey(IS_COPY_RELATE_ENTITY) ? (Boolean) parameter.get(IS_COPY_RELATE_ENTITY) : Boolean.FALSE;
		// 用代理对象获取选中的行
		IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
		int[] rowIndexes = proxy.getEntryState(entryKey).getSelectedRows();
		// Only CopyEntryPos "next" uses the four-argument copy and then reselects the same index
		// numbers in every related grid, passing the first index as the second argument; any other
		// value uses the three-argument copy.
		if (parameter.containsKey(COPY_ENTRY_POS) && "next".equals(parameter.get(COPY_ENTRY_POS))) {
			getView().getModel().copyEntryRow(entryKey, rowIndexes, isCopyRelateEntity, true);
			if (rowIndexes != null && rowIndexes.length > 0) {
				List<AbstractGrid> entryGrids = this.getRelatedGrid();
				for (AbstractGrid grid : entryGrids) {
					grid.selectRows(rowIndexes, rowIndexes[0]);
				}
			}
		}else {
			getView().getModel().copyEntryRow(entryKey, rowIndexes, isCopyRelateEntity);
		}
		return null;
	}

	@Override
	protected boolean isNeedSelectRows() {
		return true;
	}
}
