// Stand-in for the platform's IClientViewProxy: what the server asks the client page to do.
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String actionName, Object param);

    void invokeControlMethod(String key, String methodName, Object... args);

    kd.bos.form.control.AbstractGrid.GridState getEntryState(String entryKey);
}
