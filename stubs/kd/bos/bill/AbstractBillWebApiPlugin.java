// Stand-in for the platform's AbstractBillWebApiPlugin.
package kd.bos.bill;

public class AbstractBillWebApiPlugin {
}
