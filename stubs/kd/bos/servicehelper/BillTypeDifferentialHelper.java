// Stand-in for the platform's BillTypeDifferentialHelper.
package kd.bos.servicehelper;

public class BillTypeDifferentialHelper {
}
