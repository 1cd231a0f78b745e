/*
 * This is a deprecated operation that does nothing. It reports organization 0, no primary key, a
 * right value of 1 and granted function permission, and invokeOperation returns null.
 */
package kd.bos.form.operate;

import kd.bos.entity.operate.result.OperationResult;

/**
 * @deprecated 无实际实现
 */
@Deprecated
public class UnAssign extends DefaultDynamicFormOperate{
	protected Long getUseOrgId() {
		return 0L;
	}

	protected Object getPKValue() {
		return null;//这里不牵涉到具体业务对象的
	}

	@Override
	protected int hasRight(OperationResult result) {
		return 1;
	}

	@Override
	protected boolean checkFunctionPerm() {
		return true;
	}

	@Override
	public OperationResult invokeOperation() {
		return null;
	}

}
