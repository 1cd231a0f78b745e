// Stand-in for the platform's AutoReleaseLock: the locks registered to be released with their page (the stand-in's locks end with their page anyway).
package kd.bos.mutex;

import java.util.ArrayList;
import java.util.List;

public class AutoReleaseLock {
    private static final List<String> REGISTERED = new ArrayList<>();

    public static AutoReleaseLock create() {
        return new AutoReleaseLock();
    }

    public void register(String objId, String entityKey, String operationKey) {
        synchronized (REGISTERED) {
            REGISTERED.add(entityKey + "|" + operationKey + "|" + objId);
        }
    }
}
