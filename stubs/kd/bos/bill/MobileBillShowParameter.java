// Stand-in for the platform's MobileBillShowParameter: opens a mobile bill.
package kd.bos.bill;

public class MobileBillShowParameter extends BillShowParameter {
}
