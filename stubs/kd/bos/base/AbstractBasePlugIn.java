// Stand-in for the platform's AbstractBasePlugIn: the base of base data plug-ins (a bill plug-in).
package kd.bos.base;

import kd.bos.bill.AbstractBillPlugIn;

public class AbstractBasePlugIn extends AbstractBillPlugIn {
}
