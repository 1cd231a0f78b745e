// Stand-in for the platform's ListFilterParameter: the filters a list is opened with; the list's queries apply them.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {
    private final List<QFilter> qFilters = new ArrayList<>();

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    /** The one filter the list is opened with. */
    public void setFilter(QFilter filter) {
        qFilters.clear();
        qFilters.add(filter);
    }
}
