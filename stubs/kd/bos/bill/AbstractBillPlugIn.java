// Stand-in for the platform's AbstractBillPlugIn: the base of bill and base data form plug-ins; it listens to the bill's main toolbar (tbmain).
package kd.bos.bill;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractBillPlugIn extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        addItemClickListeners("tbmain");
    }
}
