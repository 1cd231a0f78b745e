// Stand-in for the platform's MutexValidateResult: the result of a data lock check, which may allow re-entry.
package kd.bos.entity.validate;

public class MutexValidateResult extends ValidateResult {
    private boolean enableReentrant;

    public MutexValidateResult(boolean enableReentrant) {
        this.enableReentrant = enableReentrant;
    }

    public boolean isEnableReentrant() {
        return enableReentrant;
    }

    public void setEnableReentrant(boolean enableReentrant) {
        this.enableReentrant = enableReentrant;
    }
}
