// Stand-in for the platform's ConfirmCallBackListener: the callback id of a confirm box and its owner (a plug-in or an operation).
package kd.bos.form;

public class ConfirmCallBackListener {
    private String callBackId;
    private Object owner;
    private String operationKey;

    public ConfirmCallBackListener(String callBackId) {
        this.callBackId = callBackId;
    }

    public ConfirmCallBackListener(String callBackId, Object owner) {
        this.callBackId = callBackId;
        this.owner = owner;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public void setCallBackId(String callBackId) {
        this.callBackId = callBackId;
    }

    public Object getOwner() {
        return owner;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }
}
