// Stand-in for the platform's client view proxy: records the client actions and control method calls on its view.
package kd.bos.mvc.form;

import kd.bos.form.IClientViewProxy;

public class ClientViewProxy implements IClientViewProxy {
    private final FormView view;

    public ClientViewProxy(FormView view) {
        this.view = view;
    }

    public void addAction(String actionName, Object param) {
        view.record("addAction", actionName, param);
    }

    public void invokeControlMethod(String key, String methodName, Object... args) {
        view.record("invokeControlMethod", key, methodName, args);
    }

    /** The state of the grid of an entry, as the client holds it. */
    public kd.bos.form.control.AbstractGrid.GridState getEntryState(String entryKey) {
        return ((kd.bos.form.control.AbstractGrid) view.getControl(entryKey)).getEntryState();
    }
}
