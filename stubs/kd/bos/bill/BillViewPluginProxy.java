// Stand-in for the platform's BillViewPluginProxy: the plug-ins of a bill view, with the bill's own events.
package kd.bos.bill;

import java.util.EventObject;

import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;

public class BillViewPluginProxy extends FormViewPluginProxy {
    public void fireAfterLoadData(EventObject e) {
        fire(IFormPlugin.class, p -> p.afterLoadData(e));
    }
}
