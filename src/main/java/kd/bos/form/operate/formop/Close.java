/*
 * Closes the current view when run, and needs no selected data to do so.
 */
package kd.bos.form.operate.formop;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.DefaultDynamicFormOperate;

public class Close extends DefaultDynamicFormOperate {

	@Override
	public OperationResult execute() {
		getView().close();
		return null;
	}

	public boolean needSelectData() {
		return false;
	}
}
