// Stand-in for the platform's IListPlugin: the events a list raises to its plug-ins.
package kd.bos.list.plugin;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.IFormPlugin;

public interface IListPlugin extends IFormPlugin {
    default void setFilter(SetFilterEvent e) {
    }

    default void beforeShowBill(kd.bos.list.events.BeforeShowBillFormEvent e) {
    }
}
