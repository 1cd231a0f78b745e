// Stand-in for the platform's BillLayoutParameter.
package kd.bos.entity.bill;

public class BillLayoutParameter {
}
