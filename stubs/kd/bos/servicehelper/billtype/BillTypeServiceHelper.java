// Stand-in for the platform's BillTypeServiceHelper.
package kd.bos.servicehelper.billtype;

public class BillTypeServiceHelper {
}
