// Stand-in for the platform's MobileBillShowParameter: opens a mobile bill.
package kd.bos.bill;

public class MobileBillShowParameter extends BillShowParameter {
    private String billTypeId;
    private final java.util.List<String> custPlugins = new java.util.ArrayList<>();

    public String getBillTypeId() {
        return billTypeId;
    }

    public void setBillTypeId(String billTypeId) {
        this.billTypeId = billTypeId;
    }

    /** Adds a plug-in the page runs beside those of its form. */
    public void addCustPlugin(String className) {
        custPlugins.add(className);
    }

    public java.util.List<String> getCustPlugins() {
        return custPlugins;
    }
}
