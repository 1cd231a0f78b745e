// Stand-in for the platform's BillTypeDefValueProvider.
package kd.bos.mvc.bill;

public class BillTypeDefValueProvider {
}
