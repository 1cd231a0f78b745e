// Stand-in for the platform's AbstractBillPlugIn: the base of bill and base data form plug-ins.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractBillPlugIn extends AbstractFormPlugin {
}
