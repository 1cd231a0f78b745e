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

    /** Calls each listener of the given type registered on this control, in order, in a request of its view. */
    public <L> void fire(Class<L> type, Consumer<L> call) {
        Runnable event = () -> {
            for (Object l : new ArrayList<>(listeners)) {
                if (type.isInstance(l)) {
                    call.accept(type.cast(l));
                }
            }
        };
        if (view instanceof kd.bos.mvc.form.FormView) {
            ((kd.bos.mvc.form.FormView) view).request(event);
        } else {
            event.run();
        }
    }

    /** The host forgets the listeners of the plug-ins of an earlier request. */
    public void clearListeners() {
        listeners.clear();
    }

    /** Lets the control forget what it held for the record shown before. */
    public void release() {
    }

    /** Records a call made on this control in its view, as the call's name with the control's key first, so a test can read it. */
    protected void record(String what, Object... args) {
        if (view instanceof kd.bos.mvc.form.FormView) {
            Object[] all = new Object[args.length + 1];
            all[0] = key;
            System.arraycopy(args, 0, all, 1, args.length);
            ((kd.bos.mvc.form.FormView) view).record(what, all);
        }
    }
}
