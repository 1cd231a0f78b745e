// Stand-in for the platform's MulBasedataEdit: the control of a multi-select base data field; its F7 list returns several records.
package kd.bos.form.field;

import kd.bos.form.field.events.AfterF7SelectListener;

public class MulBasedataEdit extends BasedataEdit {
    private boolean f7MultipleSelect;

    public boolean isF7MultipleSelect() {
        return f7MultipleSelect;
    }

    public void setF7MultipleSelect(boolean f7MultipleSelect) {
        this.f7MultipleSelect = f7MultipleSelect;
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        listeners.add(listener);
    }
}
