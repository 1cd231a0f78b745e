/*
 * Implements the edit operation on top of View: it marks the bill status as EDIT, decides whether
 * a data mutex lock is needed, and handles a record that is already locked. When the right check
 * fails and lockInfoStr is non-blank, doFailCheckRight shows a Yes/No confirm whose custom value
 * carries the operation key, entity id and primary key as JSON. confirmCallBack parses that JSON,
 * reads the current lock holder through getLockInfo, and then either clears the holding page's
 * lock and reruns the operation or falls back to the view operation. doFailShowForm lets the
 * parent handle a failed form first, then releases a mutex named in the form's custom parameters.
 */
package kd.bos.form.operate;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.MutexValidateResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.FormRoot;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.IListView;
import kd.bos.mutex.DataMutex;
import kd.sdk.annotation.SdkPublic;

/**
 * <p>
 * 编辑操作实现。
 *
 * @see View
 */
@SdkPublic
public class Modify extends View implements IConfirmCallBack {

    /**
     * Callback ids that pick the branch in confirmCallBack: the locked id re-checks the lock owner
     * before clearing, while the reentrant id clears without that check.
     */
    private static final String ACTID_LOCKEDCONFIRM = "lockedConfirm";
    private static final String ACTID_REENTRANTCONFIRM = "reentrantConfirm";

    /**
     * Keys of the JSON map written in doFailCheckRight and read back in confirmCallBack; both
     * sides must use the same names.
     */
    private static final String CALLBACKVALUE_OPERATIONKEY = "operateKey";
    private static final String CALLBACKVALUE_ENTITYID = "entityId";
    private static final String CALLBACKVALUE_PKVALUE = "pkvalue";
    /**
     * Key used both to read the holder from DataMutex lock info and to store it in the map
     * getLockInfo returns.
     */
    private static final String USERID = "userid";
    /**
     * Sessionid
     */
    private static final String SESSIONID = "sessionid";
    private static final String BOS_FORM_BUSINESS = "bos-form-business";

    /**
     * 编辑操作
     */
    public Modify() {
        // isRequireMutexStatus reads billStatus, so only the AUDIT and SUBMIT statuses can skip
        // the lock.
        this.billStatus = BillOperationStatus.EDIT;
    }


    @Override
    public OperationStatus getOperationStatus() {
        return OperationStatus.EDIT;
    }

    @Override
    protected String getMutexOperateKey() {
        // Uses getType() as the operation key when the mutex is checked.
        return getType();
    }

    @Override
    protected boolean checkDataMutex() {
        // When no lock is required the parent is never called and success is reported with
        // isMutexLocked true and existMutexNetGroup false; the false flag also makes
        // doFailShowForm skip its release.
        try (EntityTraceSpan span = EntityTracer.create("Mutex", "Modify.checkDataMutex", EntityTraceHint.getHintDisLinkAPM())) {
            boolean requireMutexStatus = isRequireMutexStatus();
            if (!requireMutexStatus) {
                this.isMutexLocked = true;
                this.existMutexNetGroup = false;
                span.addLocaleTag("requireMutexStatus", requireMutexStatus);
                return this.isMutexLocked;
            }

            // Otherwise the parent takes the lock and its result is returned as is.
            boolean mutex = super.checkDataMutex();
            span.addLocaleTag("mutex",mutex);
            return mutex;
        }
    }


    /**
     * Returns true for any status other than AUDIT or SUBMIT. For those two, a blank entity id
     * gives false; otherwise the answer is the negation of MutexHelper.allFieldWithRequiredLock
     * over the root control items of the view's bill form. Example: SUBMIT with an entity id, and
     * the helper returning true, gives false.
     */
    private boolean isRequireMutexStatus() {
        try (EntityTraceSpan span = EntityTracer.create("Mutex", "Modify.isRequireMutexStatus", EntityTraceHint.getHintDisLinkAPM())) {
            span.addLocaleTag("billStatus",billStatus);
            if (this.billStatus != BillOperationStatus.AUDIT &&
                    this.billStatus != BillOperationStatus.SUBMIT) {//非提交、审核状态需要锁
                return true;
            }
            if (StringUtils.isBlank(getEntityId())) {
                return false;
            }
            IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
            FormRoot rootControl = FormMetadataCache.getRootControl(getViewBillFormId());

            MainEntityType mainType = EntityMetadataCache.getDataEntityType(getEntityId());

            //如果所有字段都需要分配单据锁
            boolean allFieldLock = MutexHelper.allFieldWithRequiredLock(clientViewProxy, rootControl.getItems(), this.billStatus, mainType);
            span.addLocaleTag("allFieldLock",allFieldLock);
            return !allFieldLock;
        }
    }


    @Override
    protected void doFailCheckRight(OperationResult result) {
        // The confirm dialog is used only when lockInfoStr is non-blank and the sourceName
        // parameter is not MessageCallBackType; otherwise list views run the view operation and
        // forms use the parent's failure handling.
        if (StringUtils.isNotBlank(lockInfoStr) &&
                !("MessageCallBackType".equals(getParameter().get("sourceName")))) {

            List<ValidateResult> errList = result.getValidateResult().getValidateErrors();
            // Joins every message of every validation error with no separator to form the dialog
            // text.
            StringBuilder sb = new StringBuilder();
            for (ValidateResult errResult : errList) {
                for (IOperateInfo errInfo : errResult.getAllErrorInfo()) {
                    sb.append(errInfo.getMessage());
                }
            }
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(ACTID_LOCKEDCONFIRM, this);
            Map<String, String> callbackValue = new HashMap<String, String>();
            callbackValue.put(CALLBACKVALUE_OPERATIONKEY, getOperateKey());
            callbackValue.put(CALLBACKVALUE_ENTITYID, getEntityId());
            callbackValue.put(CALLBACKVALUE_PKVALUE, String.valueOf(getPKValue()));
            // A single error from the dataMutex validator that is a reentrant-enabled
            // MutexValidateResult switches the dialog to the reentrant callback and replaces the
            // joined messages with a fixed prompt.
            if (errList.size() == 1 && "dataMutex".equals(errList.get(0).getValidatorKey())
                    && errList.get(0) instanceof MutexValidateResult && ((MutexValidateResult) errList.get(0)).isEnableReentrant()) {
                confirmCallBacks.setCallBackId(ACTID_REENTRANTCONFIRM);
                sb.delete(0, sb.length());
                sb.append(ResManager.loadKDString("检测到页面被该账号在其它会话中锁定，是否将其登出？", "Modify_7",
                        BOS_FORM_BUSINESS));
            }
            // Stays null when no lock info is found, so showConfirm receives no custom button
            // labels.
            Map<Integer, String> btnNameMaps = null;
            Map<String, String> info;
            // The DataMutex is closed by try-with-resources; an IOException is wrapped in a
            // KDException with code MUTEX_REQUIRE_ERROR.
            try (DataMutex dm = DataMutex.create()) {
                info = getLockInfo(dm, String.valueOf(getPKValue()),
                        getEntityId(), getOperateKey());
            } catch (IOException e) {
                ErrorCode ec = new ErrorCode("MUTEX_REQUIRE_ERROR", String.format(
                        ResManager.loadKDString("释放数据对象互斥锁出错。%s", "Modify_1",
                                BOS_FORM_BUSINESS),
                        e.getMessage()));
                throw new KDException(e, ec, new Object[]{});
            }
            if (info != null && !info.isEmpty()){
                String userId = info.get(USERID);
                btnNameMaps = new HashMap<Integer, String>();
                // Button labels depend on whether the lock holder is the current user, which is
                // the same test confirmCallBack uses to decide between clearing the lock and
                // viewing.
                if (StringUtils.equals(userId, RequestContext.get().getUserId())){
                    btnNameMaps.put(MessageBoxResult.No.getValue(), ResManager.loadKDString("稍后再试", "Modify_2", BOS_FORM_BUSINESS));
                    btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("强制踢出", "Modify_3", BOS_FORM_BUSINESS));
                }else {
                    btnNameMaps.put(MessageBoxResult.No.getValue(), ResManager.loadKDString("取消", "Modify_4", BOS_FORM_BUSINESS));
                    btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("查看单据", "Modify_5", BOS_FORM_BUSINESS));
                }
            }
            // The JSON of callbackValue goes with the dialog and comes back through getCustomVaule
            // in confirmCallBack.
            this.getView().showConfirm(sb.toString(), null, MessageBoxOptions.YesNo, null, confirmCallBacks, btnNameMaps, SerializationUtils.toJsonString(callbackValue));
        } else {
            if (this.getView() instanceof IListView) {
                getView().invokeOperation("view");
            } else {
                super.doFailCheckRight(result);
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();

        // Only a Yes or OK result acts; any other result or callback id does nothing. The locked
        // id is compared ignoring case and the reentrant id exactly.
        if ((messageBoxClosedEvent.getResult() == MessageBoxResult.Yes || messageBoxClosedEvent
                .getResult() == MessageBoxResult.OK)
                && ACTID_LOCKEDCONFIRM.equalsIgnoreCase(callBackId)) {
            String callbackValue = messageBoxClosedEvent.getCustomVaule();
            // Without the stored keys the lock cannot be looked up, so the record just opens in
            // view mode.
            if (StringUtils.isEmpty(callbackValue)) {
                getView().invokeOperation("view");
                return;
            }
            Map<String, Object> map = SerializationUtils.fromJsonString(callbackValue, Map.class);
            String operationKey = map.get(CALLBACKVALUE_OPERATIONKEY).toString();
            String entityId = map.get(CALLBACKVALUE_ENTITYID).toString();
            Object pkValue = map.get(CALLBACKVALUE_PKVALUE);
            try (DataMutex dm = DataMutex.create()) {
                Map<String, String> info = getLockInfo(dm, String.valueOf(pkValue), entityId,
                        operationKey);
                // If the lock is gone by now, info is empty and nothing is invoked.
                if (info != null && !info.isEmpty()) {
                    String lockUserId = info.get(USERID);
                    // Only the lock holder may clear it: through IFormMutexService when the view
                    // provides it, otherwise through MutexHelper.clearErrLockByWebSocket; the
                    // original operation is then run again. Any other user is sent to view mode.
                    if (RequestContext.get().getUserId().equals(lockUserId)) {

                        IFormMutexService service = getView().getService(IFormMutexService.class);
                        if (service != null) {
                            service.destoryLockingPage(entityId, pkValue, operationKey, true, Collections.singletonList(getView().getPageId()));
                        } else {
                            MutexHelper.clearErrLockByWebSocket(entityId, pkValue, operationKey);
                        }

                        getView().invokeOperation(operationKey);
                    } else {
                        getView().invokeOperation("view");
                    }
                }

            } catch (IOException e) {
                ErrorCode ec = new ErrorCode("MUTEX_REQUIRE_ERROR", String.format(
                        ResManager.loadKDString("释放数据对象互斥锁出错。%s", "Modify_1",
                                BOS_FORM_BUSINESS),
                        e.getMessage()));
                throw new KDException(e, ec, new Object[]{});
            }

        } else if ((messageBoxClosedEvent.getResult() == MessageBoxResult.Yes
                || messageBoxClosedEvent.getResult() == MessageBoxResult.OK)
                && ACTID_REENTRANTCONFIRM.equals(callBackId)) {
            String callbackValue = messageBoxClosedEvent.getCustomVaule();

            if (StringUtils.isEmpty(callbackValue)) {
                getView().invokeOperation("view");
                return;
            }
            Map<String, Object> map = SerializationUtils.fromJsonString(callbackValue, Map.class);
            String operationKey = map.get(CALLBACKVALUE_OPERATIONKEY).toString();
            String entityId = map.get(CALLBACKVALUE_ENTITYID).toString();
            Object pkValue = map.get(CALLBACKVALUE_PKVALUE);
            // Unlike the locked branch, the lock holder is not re-read before clearing; this
            // branch is reached only for a reentrant-enabled mutex result.
            IFormMutexService service = getView().getService(IFormMutexService.class);
            if (service != null) {
                service.destoryLockingPage(entityId, pkValue, operationKey, true, Collections.singletonList(getView().getPageId()));
            } else {
                MutexHelper.clearErrLockByWebSocket(entityId, pkValue, operationKey);
            }
            getView().invokeOperation(operationKey);
        }
    }

    /**
     * Copies only userid, the GLOBALSESSION value (stored as sessionid) and client from the mutex
     * lock info. It returns an empty map rather than null when no lock exists.
     */
    private Map<String, String> getLockInfo(DataMutex dataMutex, String objectId, String entityKey, String operationKey) {

        Map<String, String> lockInfo = new HashMap<String, String>();

        // The lookup needs the mutex group id, which MutexHelper derives from the entity and
        // operation key.
        String groupId = MutexHelper.getMutexGroupId(entityKey, operationKey);

        Map<String, String> info = dataMutex.getLockInfo(String.valueOf(objectId), groupId, entityKey);

        if (info != null && !info.isEmpty()) {
            lockInfo.put(USERID, info.get(USERID));
            lockInfo.put(SESSIONID, info.get("GLOBALSESSION"));
            lockInfo.put("client", info.get("client"));
        }

        return lockInfo;
    }


    @Override
     void doFailShowForm(FormShowParameter parameter) {

        try (EntityTraceSpan span = EntityTracer.create("Modify", "doFailShowForm")) {


            // The parent runs first; the release below happens only when a lock was taken and a
            // net group exists.
            super.doFailShowForm(parameter);

            span.addLocaleTag("isMutexLocked", isMutexLocked);
            span.addLocaleTag("existMutexNetGroup", existMutexNetGroup);

            if (!isMutexLocked || !existMutexNetGroup) {
                return;
            }
            Map<String, Object> customParams = parameter.getCustomParams();
            // The release needs all three MUTEX_* custom parameters to be non-blank; if any is
            // missing the release is skipped without notice.
            if (customParams == null || customParams.isEmpty()) {
                return;
            }
            String mutexEntityKey = (String) customParams.get("MUTEX_ENTITY_KEY");
            String mutexOperationKey = (String) customParams.get("MUTEX_OPER_KEY");
            String mutexObjId = (String) customParams.get("MUTEX_OBJ_ID");

            span.addTag("MUTEX_ENTITY_KEY",mutexEntityKey);
            span.addTag("MUTEX_OPER_KEY",mutexOperationKey);
            span.addTag("MUTEX_OBJ_ID",mutexObjId);

            if (StringUtils.isNotBlank(mutexEntityKey) && StringUtils.isNotBlank(mutexOperationKey) && StringUtils.isNotBlank(mutexObjId)) {
                MutexHelper.release(mutexEntityKey, mutexOperationKey, mutexObjId);
            }

        }

    }

}
