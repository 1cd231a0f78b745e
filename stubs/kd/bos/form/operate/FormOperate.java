// Stand-in for the platform's FormOperate: an operation that runs on a form view.
package kd.bos.form.operate;

import kd.bos.entity.operate.result.OperationResult;

public abstract class FormOperate extends AbstractOperate {
    protected abstract OperationResult invokeOperation();
}
