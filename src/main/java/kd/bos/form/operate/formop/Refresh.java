/*
 * Reloads the current view. A list view refreshes its tree list view when it has one, after making
 * the tree root visible; otherwise it clears selection and refreshes. A report view refreshes
 * itself. Any other view with a form controller reloads its data. For a bill view, the show
 * parameter's primary key is adjusted first: cleared for a plain new bill, left as is for a
 * copy-new bill, and otherwise set from the model.
 */
package kd.bos.form.operate.formop;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.form.IFormView;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.form.IFormController;
import kd.bos.report.IReportView;
import kd.sdk.annotation.SdkPublic;

/**
 * 刷新操作
 */
@SdkPublic
public class Refresh extends DefaultDynamicFormOperate {

    private static final String REPORT_LIST_AP = "reportlistap";

    private static final String BILL_LIST_AP = "billlistap";

    private static final String BILL_STATUS = "billstatus";

    private static final String AUDIT = "C";


    public boolean needSelectData() {
        return false;
    }

    @Override
    public OperationResult invokeOperation() {

        IFormView view = getView();

        if (view instanceof IListView) {
            IListView listView = (IListView) view;
            ITreeListView treeListView = listView.getTreeListView();
            if (treeListView != null) {
                treeListView.getTreeView().setRootVisible(true);
                treeListView.refresh();
            } else {
                listView.clearSelection();
                listView.refresh();
            }
        } else if (view instanceof IReportView) {
            ((IReportView) view).refresh();
        } else {
            IFormController formController = getView().getService(IFormController.class);
            if (formController != null) {
                if (view instanceof IBillView) {
                    BillShowParameter billShowParameter = (BillShowParameter) view.getFormShowParameter();
                    // 复制新增时不调整主键
                    if (!isCopyNew(billShowParameter)) {
                        if (isAddNew(billShowParameter)) {
                            // 确保如果是新增数据，则PKID一定为空
                            billShowParameter.setPkId(null);
                        } else {
                            BillModel model = (BillModel) view.getService(IDataModel.class);
                            Object pkValue = model.getPKValue();
                            ISimpleProperty primaryKey = model.getDataEntityType().getPrimaryKey();
                            // The model's key is copied into the show parameter only when the
                            // primary key property supplies a value comparator and compareValue
                            // returns false for that key; otherwise the show parameter keeps its
                            // key.
                            if (primaryKey instanceof IValidatorHanlder) {
                                IValidatorHanlder dealer = ((IValidatorHanlder) primaryKey);
                                if (!dealer.getValueComparator().compareValue(pkValue)) {
                                    billShowParameter.setPkId(pkValue);
                                }
                            }
                        }
                    }
                }

                // loadData runs after the key adjustment, so it reads the updated show parameter.
                formController.loadData();
            }

        }

        return null;
    }

    private boolean isAddNew(BillShowParameter billShowParameter) {
        return billShowParameter.getBillStatus() == BillOperationStatus.ADDNEW;
    }

    /**
     * True only for a bill in add-new status whose custom params contain the "iscopy" key,
     * whatever its value.
     */
    private boolean isCopyNew(BillShowParameter billShowParameter) {
        if (billShowParameter.getBillStatus() != BillOperationStatus.ADDNEW) {
            return false;
        }
        if (!billShowParameter.getCustomParams().containsKey("iscopy")) {
            return false;
        }
        if (billShowParameter.getCustomParams().containsKey("iscopy")) {
            return true;
        }
        return false;
    }

}
