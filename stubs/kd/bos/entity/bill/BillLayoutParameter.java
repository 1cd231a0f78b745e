// Stand-in for the platform's BillLayoutParameter: the org and bill type a layout scheme is looked up for.
package kd.bos.entity.bill;

public class BillLayoutParameter {
    private long orgId;
    private long billTypeId;

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public void setBillTypeId(long billTypeId) {
        this.billTypeId = billTypeId;
    }
}
