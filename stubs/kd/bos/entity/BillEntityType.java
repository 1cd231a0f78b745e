// Stand-in for the platform's BillEntityType: the entity of a bill.
package kd.bos.entity;

public class BillEntityType extends MainEntityType {
    public BillEntityType() {
    }

    public BillEntityType(String name) {
        super(name);
    }

    private String billStatus;
    private String billTypePara;

    /** The name of the bill status field (the form metadata's "billStatus"). */
    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    /** The parameter form of the bill's types (the form metadata's "billTypePara"). */
    public String getBillTypePara() {
        return billTypePara;
    }

    public void setBillTypePara(String billTypePara) {
        this.billTypePara = billTypePara;
    }
}
