// Stand-in for the platform's DefaultDynamicFormOperate: runs an operation as the platform does: before, right check, invoke, after.
package kd.bos.form.operate;

import kd.bos.entity.operate.result.OperationResult;

public class DefaultDynamicFormOperate extends FormOperate {
    @Override
    public OperationResult execute() {
        OperationResult result = new OperationResult();
        if (!beforeInvokeOperation(result)) {
            return result;
        }
        if (hasRight(result) != 1) {
            doFailCheckRight(result);
            return result;
        }
        OperationResult opResult = invokeOperation();
        afterInvokeOperation(opResult);
        return opResult;
    }

    protected boolean beforeInvokeOperation(OperationResult result) {
        return result.isSuccess();
    }

    protected int hasRight(OperationResult result) {
        return checkFunctionPerm() ? 1 : 0;
    }

    protected boolean checkFunctionPerm() {
        return true;
    }

    protected void doFailCheckRight(OperationResult result) {
        result.setSuccess(false);
    }

    @Override
    protected OperationResult invokeOperation() {
        return new OperationResult();
    }

    protected void afterInvokeOperation(OperationResult opResult) {
    }
}
