// Stand-in for the platform's Control: a control of a view, found by key; it keeps the listeners registered on it and fires them.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;

public class Control {
    protected String key;
    protected IFormView view;
    protected final List<Object> listeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        listeners.add(listener);
    }

    public void addItemClickListener(ItemClickListener listener) {
        listeners.add(listener);
    }

    /** Calls each listener of the given type registered on this control, in order. */
    public <L> void fire(Class<L> type, Consumer<L> call) {
        for (Object l : new ArrayList<>(listeners)) {
            if (type.isInstance(l)) {
                call.accept(type.cast(l));
            }
        }
    }

    /** Lets the control forget what it held for the record shown before. */
    public void release() {
    }
}
