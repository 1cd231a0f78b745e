// Stand-in for the platform's MutexValidateResult.
package kd.bos.entity.validate;

public class MutexValidateResult {
}
