// Stand-in for the platform's DefaultDynamicFormOperate: runs an operation as the platform does: before, right check, invoke (the form operation, then its close handling), after; the list hands over its selected and focused rows.
package kd.bos.form.operate;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmTypes;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.mvc.form.FormView;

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
        if (getView() instanceof FormView) {
            ((FormView) getView()).record("opLog", buildOpLogInfo(getUseOrgId(), getLogOperateName()));
        }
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

    /** A refused operation fails and its result is shown. */
    protected void doFailCheckRight(OperationResult result) {
        result.setSuccess(false);
        getView().showOperationResult(result);
    }

    /** Runs the form operation and then its close handling. */
    @Override
    protected OperationResult invokeOperation() {
        OperationResult result = callFormOperate();
        afterOperationClose(result);
        return result;
    }

    protected void afterInvokeOperation(OperationResult opResult) {
    }

    protected Long mainOrgId = 0L;
    private ListSelectedRow listFocusRow;
    private ListSelectedRowCollection listSelectedData;
    private LocaleString operateName;
    private boolean needSelectData;

    @Override
    public void initialize(Map<String, Object> opMeta) {
        super.initialize(opMeta);
        needSelectData = !Boolean.FALSE.equals(opMeta.get("needSelectData"));
        operateName = LocaleFromOpMeta(opMeta, "name");
        if (operateName == null) {
            operateName = new LocaleString(getOperateKey());
        }
    }

    /** The form operation of the stand-in has no server side: it succeeds. */
    protected OperationResult callFormOperate() {
        return new OperationResult();
    }

    protected void afterOperationClose(OperationResult opResult) {
    }

    protected Object getPKValue() {
        return null;
    }

    protected Long getUseOrgId() {
        return mainOrgId;
    }

    protected String getLogOperateName() {
        return getOperateName().toString();
    }

    protected OpLogAppInfo buildOpLogInfo(Long orgId, String msg) {
        OpLogAppInfo info = new OpLogAppInfo();
        info.setOrgID(orgId == null ? 0L : orgId);
        info.setOpName(getOperateKey(), new MultiLangEnumBridge(msg, null, null));
        return info;
    }

    public String getPageId() {
        return getView().getPageId();
    }

    public String getRealPermissionEntityId() {
        return getEntityId();
    }

    public ListSelectedRow getListFocusRow() {
        return listFocusRow;
    }

    public void setListFocusRow(ListSelectedRow listFocusRow) {
        this.listFocusRow = listFocusRow;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }

    public void setListSelectedData(ListSelectedRowCollection listSelectedData) {
        this.listSelectedData = listSelectedData;
    }

    /** Whether a list runs the operation only on selected rows: yes, unless its metadata says "needSelectData": false. */
    public boolean needSelectData() {
        return needSelectData;
    }

    /** The failed result of the operation not run for want of selected data: the user gets a tip. */
    public OperationResult refuseWithoutSelection() {
        getView().showTipNotification("请选择要执行的数据。");
        OperationResult result = new OperationResult();
        result.setSuccess(false);
        return result;
    }

    public ConfirmTypes getConfirmTypes() {
        return ConfirmTypes.Default;
    }

    public LocaleString getOperateName() {
        return operateName;
    }

    /** A text of the operation's metadata: a plain string, or a map of language to text. */
    @SuppressWarnings("unchecked")
    protected LocaleString LocaleFromOpMeta(Map<String, Object> opMeta, String key) {
        Object v = opMeta.get(key);
        if (v instanceof Map) {
            return LocaleString.fromMap((Map<String, String>) v);
        }
        return v == null ? null : new LocaleString(v.toString());
    }
}
