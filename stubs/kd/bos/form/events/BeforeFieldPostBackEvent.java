// Stand-in for the platform's BeforeFieldPostBackEvent: a value a user entered is about to be posted to the model; a plug-in may cancel it.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeFieldPostBackEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final int rowIndex;
    private final Object value;
    private boolean cancel;

    public BeforeFieldPostBackEvent(Object source, int rowIndex, Object value) {
        super(source);
        this.rowIndex = rowIndex;
        this.value = value;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public Object getValue() {
        return value;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
