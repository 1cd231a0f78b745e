// Stand-in for the platform's Save operation: saves the page's data entity to the record store.
package kd.bos.entity.operate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.orm.ORM;

public class Save extends DefaultDynamicFormOperate {
    @Override
    protected OperationResult invokeOperation() {
        OperationResult result = new OperationResult();
        DynamicObject data = getView().getModel().getDataEntity();
        ORM.save(data);
        result.getSuccessPkIds().add(data.getPkValue());
        getView().getModel().setDataChanged(false);
        return result;
    }
}
