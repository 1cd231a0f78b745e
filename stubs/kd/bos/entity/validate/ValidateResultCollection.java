// Stand-in for the platform's ValidateResultCollection: the validators' results of an operation.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateResultCollection {
    private final List<ValidateResult> validateErrors = new ArrayList<>();

    public void addValidateError(String validatorKey, ValidateResult result) {
        result.setValidatorKey(validatorKey);
        validateErrors.add(result);
    }

    public List<ValidateResult> getValidateErrors() {
        return validateErrors;
    }

    /** The number of messages of every validator. */
    public int errorSize() {
        int n = 0;
        for (ValidateResult r : validateErrors) {
            n += r.getAllErrorInfo().size();
        }
        return n;
    }
}
