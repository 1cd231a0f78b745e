// Stand-in for the platform's ValidationErrorInfo: one validation message about a record (or a row of it).
package kd.bos.entity.validate;

import kd.bos.entity.operate.result.IOperateInfo;

public class ValidationErrorInfo implements IOperateInfo {
    private final Object pkValue;
    private final String errorCode;
    private final String title;
    private final String message;
    private final ErrorLevel level;
    private final int dataEntityIndex;
    private final int rowIndex;

    public ValidationErrorInfo(String billPkId, Object pkValue, int dataEntityIndex, int rowIndex, String errorCode, String title,
            String message, ErrorLevel level) {
        this.pkValue = pkValue;
        this.dataEntityIndex = dataEntityIndex;
        this.rowIndex = rowIndex;
        this.errorCode = errorCode;
        this.title = title;
        this.message = message;
        this.level = level;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public ErrorLevel getLevel() {
        return level;
    }
}
