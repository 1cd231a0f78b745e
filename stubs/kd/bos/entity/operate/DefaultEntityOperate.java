// Stand-in for the platform's DefaultEntityOperate: a form operation that runs the entity operation of the same key in the operation service: over the operation's list selected data when a plug-in gave some, on a list over the selected rows, else over the page's data entity.
package kd.bos.entity.operate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.list.IListView;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class DefaultEntityOperate extends DefaultDynamicFormOperate {
    @Override
    protected OperationResult invokeOperation() {
        ListSelectedRowCollection rows = getListSelectedData();
        if (rows == null && getView() instanceof IListView) {
            rows = ((IListView) getView()).getSelectedRows();
        }
        if (rows != null) {
            Object[] pks = rows.stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
            return OperationServiceHelper.executeOperate(getOperateKey(), getEntityId(), pks, getOption());
        }
        DynamicObject data = getView().getModel().getDataEntity(true);
        OperationResult result = OperationServiceHelper.executeOperate(getOperateKey(), getEntityId(), new DynamicObject[] {data}, getOption());
        if (result.isSuccess()) {
            getView().getModel().setDataChanged(false);
        }
        return result;
    }
}
