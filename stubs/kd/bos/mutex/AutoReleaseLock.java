// Stand-in for the platform's AutoReleaseLock: registers a lock to be released with its page (the stand-in's page locks end with their page anyway).
package kd.bos.mutex;

public class AutoReleaseLock {
    public static AutoReleaseLock create() {
        return new AutoReleaseLock();
    }

    public void register(String objId, String entityKey, String operationKey) {
    }
}
