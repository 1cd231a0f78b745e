// Stand-in for the platform's Delete operation: deletes the selected records (or the page's record) from the record store.
package kd.bos.entity.operate;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.orm.ORM;

public class Delete extends DefaultDynamicFormOperate {
    @Override
    protected OperationResult invokeOperation() {
        OperationResult result = new OperationResult();
        for (Object pk : StatusConvert.targetPks(this)) {
            ORM.delete(getEntityId(), pk);
            result.getSuccessPkIds().add(pk);
        }
        return result;
    }
}
