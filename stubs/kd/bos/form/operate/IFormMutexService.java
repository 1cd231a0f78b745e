// Stand-in for the platform's IFormMutexService: ends the lock another page holds on a record (a concrete class, so ServiceFactory can make it).
package kd.bos.form.operate;

import java.util.List;

import kd.bos.mutex.DataMutex;

public class IFormMutexService {
    /** Releases the lock on the record held by any page other than the given ones. */
    public void destoryLockingPage(String entityKey, Object pkValue, String operationKey, boolean force, List<String> keepPageIds) {
        String groupId = MutexHelper.getMutexGroupId(entityKey, operationKey);
        java.util.Map<String, String> info = DataMutex.create().getLockInfo(String.valueOf(pkValue), groupId, entityKey);
        if (!info.isEmpty() && (keepPageIds == null || !keepPageIds.contains(info.get("pageid")))) {
            DataMutex.create().forcerelease(String.valueOf(pkValue), entityKey, operationKey);
        }
    }
}
