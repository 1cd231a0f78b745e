// Stand-in for the platform's BillLayoutScheme: the layout scheme assigned to a bill (the stand-in assigns none).
package kd.bos.base;

import kd.bos.bill.BillShowParameter;
import kd.bos.entity.bill.BillLayoutParameter;
import kd.bos.entity.bill.BillLayoutSchemeAssignEntity;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.form.IFormView;

public class BillLayoutScheme {
    public BillLayoutScheme(IBillModel model, BillShowParameter parameter, BillLayoutParameter layoutParameter) {
    }

    public BillLayoutSchemeAssignEntity getLayoutScheme() {
        return null;
    }

    public void updateBillLayout(IFormView view) {
    }
}
