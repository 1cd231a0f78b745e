// Stand-in for the platform's MutexLockInfo: which record a lock is asked for, by which operation, and how strictly.
package kd.bos.mutex.impl;

public class MutexLockInfo {
    private final String dataObjId;
    private final String billNo;
    private final String groupId;
    private final String entityKey;
    private final String operationKey;
    private final boolean isStrict;
    private final String lockType;

    public MutexLockInfo(String dataObjId, String billNo, String groupId, String entityKey, String operationKey, boolean isStrict,
            String lockType) {
        this.dataObjId = dataObjId;
        this.billNo = billNo;
        this.groupId = groupId;
        this.entityKey = entityKey;
        this.operationKey = operationKey;
        this.isStrict = isStrict;
        this.lockType = lockType;
    }

    public String getDataObjId() {
        return dataObjId;
    }

    public String getBillNo() {
        return billNo;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public boolean isStrict() {
        return isStrict;
    }
}
