// Stand-in for the platform's MutexHelper: asks DataMutex for the lock of a record on behalf of a page. The stand-in's one mutex group, "default", covers the "modify" operation; intent locks and field-level locks are off.
package kd.bos.form.operate;

import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.mutex.DataMutex;
import kd.bos.mutex.impl.MutexLockInfo;

public class MutexHelper {
    public static boolean isOpenIntentLocks() {
        return false;
    }

    public static String getMutexGroupId(String entityKey, String operationKey) {
        return "modify".equalsIgnoreCase(operationKey) ? "default" : null;
    }

    /** Takes the lock for the view's page (a lock the page holds already is its own); when another page holds it, says who in failInfo and returns false. */
    public static boolean require(IFormView view, MutexLockInfo info, StringBuilder failInfo) {
        String groupId = info.getGroupId() != null ? info.getGroupId() : getMutexGroupId(info.getEntityKey(), info.getOperationKey());
        DataMutex mutex = DataMutex.create();
        Map<String, String> current = mutex.getLockInfo(info.getDataObjId(), groupId, info.getEntityKey());
        if (view.getPageId().equals(current.get("pageid"))
                || (!info.isStrict() && StringUtils.equals(current.get("userid"), RequestContext.get().getUserId()))
                || mutex.require(info.getEntityKey(), info.getOperationKey(), groupId, info.getDataObjId(), view.getPageId())) {
            return true;
        }
        failInfo.append(String.format("数据[%s]已被用户%s锁定。", info.getBillNo(), current.get("userid")));
        return false;
    }

    public static void release(IFormView view) {
        DataMutex.create().releasePage(view.getPageId());
    }

    public static void release(String entityKey, String operationKey, String objId) {
        DataMutex.create().forcerelease(objId, entityKey, operationKey);
    }

    /** Re-entry is offered when the current user holds the lock in another page. */
    public static boolean enableReentrant(String entityKey, Object pkValue, String operationKey) {
        Map<String, String> info = DataMutex.create().getLockInfo(String.valueOf(pkValue), getMutexGroupId(entityKey, operationKey), entityKey);
        return !info.isEmpty() && StringUtils.equals(info.get("userid"), RequestContext.get().getUserId());
    }

    public static boolean allFieldWithRequiredLock(IClientViewProxy proxy, List<Control> items, BillOperationStatus status, MainEntityType type) {
        return false;
    }

    public static void clearErrLockByWebSocket(String entityKey, Object pkValue, String operationKey) {
        release(entityKey, operationKey, String.valueOf(pkValue));
    }

    public static void releaseAndApplyIntent(IFormView view, StringBuilder failInfo) {
        release(view);
    }
}
