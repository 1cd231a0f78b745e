// Stand-in for the platform's BillViewPluginProxy.
package kd.bos.bill;

public class BillViewPluginProxy {
}
