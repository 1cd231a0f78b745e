// Stand-in for the platform's MobileBillShowParameter: opens a bill on mobile.
package kd.bos.bill;

public class MobileBillShowParameter extends BillShowParameter {
}
