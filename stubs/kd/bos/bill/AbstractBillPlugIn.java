// Stand-in for the platform's AbstractBillPlugIn.
package kd.bos.bill;

public class AbstractBillPlugIn {
}
