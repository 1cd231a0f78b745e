// Stand-in for the platform's ServiceResult: what running a flow gave.
package kd.bos.kflow.api;

public class ServiceResult {
    private final boolean success;
    private final String errorCode;
    private final String error;
    private final Object data;

    public ServiceResult(boolean success, String errorCode, String error, Object data) {
        this.success = success;
        this.errorCode = errorCode;
        this.error = error;
        this.data = data;
    }

    public boolean getSuccess() {
        return success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getError() {
        return error;
    }

    public String getDataType() {
        return data == null ? null : data.getClass().getSimpleName();
    }

    public Object getData() {
        return data;
    }
}
