// Stand-in for the platform's SaveAndNew operation: saves the page's data entity, then starts a new one.
package kd.bos.entity.operate;

import kd.bos.entity.operate.result.OperationResult;

public class SaveAndNew extends Save {
    @Override
    protected OperationResult invokeOperation() {
        OperationResult result = super.invokeOperation();
        getView().getModel().createNewData();
        return result;
    }
}
