// Stand-in for the platform's ValidateResult.
package kd.bos.entity.validate;

public class ValidateResult {
}
