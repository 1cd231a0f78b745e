// Stand-in for the platform's MutexHelper: asks DataMutex for the lock of a record on behalf of a page. The stand-in's one mutex group, "default", covers the "modify" operation; intent locks and field-level locks are off.
package kd.bos.form.operate;

import java.util.HashMap;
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

    /** Takes the lock for the view's page; when another page holds it, says who in failInfo and returns false. */
    public static boolean require(IFormView view, MutexLockInfo info, StringBuilder failInfo) {
        String groupId = info.getGroupId() != null ? info.getGroupId() : getMutexGroupId(info.getEntityKey(), info.getOperationKey());
        RequestContext rc = RequestContext.get();
        Map<String, String> holder = new HashMap<>();
        holder.put("userid", rc.getUserId());
        holder.put("GLOBALSESSION", rc.getGlobalSessionId());
        holder.put("client", rc.getClient());
        holder.put("pageid", view.getPageId());
        holder.put("billno", info.getBillNo());
        if (DataMutex.require(info.getDataObjId(), groupId, info.getEntityKey(), info.isStrict(), holder)) {
            return true;
        }
        Map<String, String> current = DataMutex.create().getLockInfo(info.getDataObjId(), groupId, info.getEntityKey());
        failInfo.append(String.format("数据[%s]已被用户%s锁定。", info.getBillNo(), current.get("userid")));
        return false;
    }

    public static void release(IFormView view) {
        DataMutex.releaseAll(view.getPageId());
    }

    public static void release(String entityKey, String operationKey, String objId) {
        DataMutex.release(objId, getMutexGroupId(entityKey, operationKey), entityKey);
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
