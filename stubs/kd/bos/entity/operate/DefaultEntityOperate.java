// Stand-in for the platform's DefaultEntityOperate: a form operation that runs the entity operation of the same key in the operation service: on a list over the selected rows, on a bill over the form's data.
package kd.bos.entity.operate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.list.IListView;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class DefaultEntityOperate extends DefaultDynamicFormOperate {
    @Override
    protected OperationResult invokeOperation() {
        if (getView() instanceof IListView) {
            Object[] pks = ((IListView) getView()).getSelectedRows().stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
            return OperationServiceHelper.executeOperate(getOperateKey(), getEntityId(), pks, getOption());
        }
        DynamicObject data = getView().getModel().getDataEntity(true);
        return OperationServiceHelper.executeOperate(getOperateKey(), getEntityId(), new DynamicObject[] {data}, getOption());
    }
}
