// Stand-in for the platform's AbstractGrid: a grid control bound to an entry.
package kd.bos.form.control;

public class AbstractGrid extends Control {
    /** The grid's state on the client; its focus row is the entry's current row in the model. */
    public EntryState getEntryState() {
        return new EntryState(view.getModel().getEntryCurrentRowIndex(key));
    }
}
