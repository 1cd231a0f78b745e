// Stand-in for the platform's ValidateResult: the messages of one validator.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateResult {
    private final List<ValidationErrorInfo> errorInfos = new ArrayList<>();
    private String validatorKey;

    public void addErrorInfo(ValidationErrorInfo info) {
        errorInfos.add(info);
    }

    public List<ValidationErrorInfo> getAllErrorInfo() {
        return errorInfos;
    }

    public String getValidatorKey() {
        return validatorKey;
    }

    public void setValidatorKey(String validatorKey) {
        this.validatorKey = validatorKey;
    }
}
