// Stand-in for the platform's ListViewPluginProxy: the plug-ins of a list view, with the list's own events.
package kd.bos.list.plugin;

import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.events.BeforeShowBillFormEvent;

public class ListViewPluginProxy extends FormViewPluginProxy {
    public void fireBeforeShowBill(BeforeShowBillFormEvent e) {
        fire(IListPlugin.class, p -> p.beforeShowBill(e));
    }
}
