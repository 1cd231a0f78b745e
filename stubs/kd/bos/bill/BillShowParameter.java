// Stand-in for the platform's BillShowParameter: opens a bill, new or by its pk.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    private Object pkId;
    private BillOperationStatus billStatus = BillOperationStatus.ADDNEW;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }

    private String routeKey;
    private String archiveKey;
    private String permissionEntityId;
    private boolean disableLayoutScheme;
    private String billTypeId;
    private String cachePageId;
    private Long layoutMainOrgId;

    public void setRouteKey(String routeKey) {
        this.routeKey = routeKey;
    }

    public void setArchiveKey(String archiveKey) {
        this.archiveKey = archiveKey;
    }

    public void setPermissionEntityId(String permissionEntityId) {
        this.permissionEntityId = permissionEntityId;
    }

    public boolean isDisableLayoutScheme() {
        return disableLayoutScheme;
    }

    public String getBillTypeId() {
        return billTypeId;
    }

    public void setBillTypeId(String billTypeId) {
        this.billTypeId = billTypeId;
    }

    public void setCachePageId(String cachePageId) {
        this.cachePageId = cachePageId;
    }

    public Long getLayoutMainOrgId() {
        return layoutMainOrgId;
    }

    /** A bill parameter made from a map of its properties (formId, ...). */
    public static FormShowParameter createFormShowParameter(java.util.Map<String, Object> map) {
        // Only formId is read from the map here, whereas the platform's parameter also takes its
        // other properties from the map.
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId((String) map.get("formId"));
        return parameter;
    }
}
