// Stand-in for the platform's StatusConvert operation (disable, enable, ...): sets the status field its parameter names ("field", "value") on the selected records (or the page's record) in the store.
package kd.bos.entity.operate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.orm.ORM;

public class StatusConvert extends DefaultDynamicFormOperate {
    @Override
    protected OperationResult invokeOperation() {
        OperationResult result = new OperationResult();
        String field = (String) getParameter().get("field");
        Object value = getParameter().get("value");
        for (Object pk : targetPks(this)) {
            DynamicObject row = ORM.create().queryOne(getEntityId(), pk);
            if (row != null) {
                row.set(field, value);
                ORM.save(row);
                result.getSuccessPkIds().add(pk);
            }
        }
        return result;
    }

    /** The pks an operation runs on: its selected rows, else the page's record. */
    static List<Object> targetPks(AbstractOperate op) {
        List<Object> pks = new ArrayList<>();
        if (op.getListSelectedData() != null) {
            for (ListSelectedRow row : op.getListSelectedData()) {
                pks.add(row.getPrimaryKeyValue());
            }
        } else {
            pks.add(op.getView().getModel().getDataEntity().getPkValue());
        }
        return pks;
    }
}
