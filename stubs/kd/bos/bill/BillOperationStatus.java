// Stand-in for the platform's BillOperationStatus: the status of a bill's data.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW, SUBMIT, AUDIT
}
