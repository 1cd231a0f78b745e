// Stand-in for the platform's BuildTreeListFilterEvent: raised when a tree list queries its nodes; plug-ins add filters.
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BuildTreeListFilterEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final List<QFilter> filters = new ArrayList<>();

    public BuildTreeListFilterEvent(Object source) {
        super(source);
    }

    public List<QFilter> getFilters() {
        return filters;
    }

    private Object nodeId;
    private final List<QFilter> qFilters = new ArrayList<>();
    private boolean cancel;

    /** Raised when the list shows the records of the tree's current node; plug-ins add the node's filters. */
    public BuildTreeListFilterEvent(Object source, Object nodeId) {
        this(source);
        this.nodeId = nodeId;
    }

    public Object getNodeId() {
        return nodeId;
    }

    /** Adds a filter of the node's records (null adds none). */
    public void addQFilter(QFilter filter) {
        if (filter != null) {
            qFilters.add(filter);
        }
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    /** Cancels the default filter of the node (the stand-in's tree lists have none). */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
