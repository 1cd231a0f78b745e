// Stand-in for the platform's AbstractGrid: a grid control bound to an entry.
package kd.bos.form.control;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataListener;

public class AbstractGrid extends Control {
    public void addPackageDataListener(PackageDataListener listener) {
        listeners.add(listener);
    }

    /** Packs one cell of a row of the grid's entry, as the host does before sending the row: the listeners may change the value, which is returned. */
    public Object packageData(Control column, int row, Object formatValue) {
        PackageDataEvent e = new PackageDataEvent(column, view.getModel().getEntryRowEntity(key, row), formatValue);
        fire(PackageDataListener.class, l -> l.packageData(e));
        return e.getFormatValue();
    }

    /** The grid's state on the client; its focus row is the entry's current row in the model. */
    public EntryState getEntryState() {
        return new EntryState(view.getModel().getEntryCurrentRowIndex(key));
    }
}
