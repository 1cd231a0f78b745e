// Stand-in for the platform's SetFilterEvent: raised when a list queries its rows; plug-ins add filters.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final List<QFilter> customQFilters = new ArrayList<>();

    public SetFilterEvent(Object source) {
        super(source);
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    /** The filters of the list's filter panel: those of its list control's general filter. */
    public List<QFilter> getQFilters() {
        kd.bos.list.BillList list = ((kd.bos.form.IFormView) getSource()).getControl("billlistap");
        return list.generalFilterParameter().getQFilters();
    }

    public void addCustomQFilter(kd.bos.orm.query.QFilter filter) {
        getCustomQFilters().add(filter);
    }
}
