// Stand-in for the platform's BillList: the list control of a list view; its rows and selection are the view's.
package kd.bos.list;

import kd.bos.list.events.ListRowClickListener;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;

public class BillList extends Control {
    private IListView listView() {
        return (IListView) view;
    }

    /** A copy of the list's selection, as the control hands it out. */
    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.addAll(listView().getSelectedRows());
        return rows;
    }

    private String entityId;

    /** The entity whose records the list shows: the list's bill form, unless one was set. */
    public String getEntityId() {
        return entityId != null ? entityId : listView().getBillFormId();
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void addListRowClickListener(ListRowClickListener listener) {
        listeners.add(listener);
    }

    private boolean showDisabledData;
    private kd.bos.entity.filter.FilterParameter queryFilterParameter;

    public boolean isShowDisabledData() {
        return showDisabledData;
    }

    public void setShowDisabledData(boolean showDisabledData) {
        this.showDisabledData = showDisabledData;
    }

    public kd.bos.entity.filter.FilterParameter getQueryFilterParameter() {
        return queryFilterParameter;
    }

    /** The filters the list queries with, beside its plug-ins'. */
    public void setQueryFilterParameter(kd.bos.entity.filter.FilterParameter queryFilterParameter) {
        this.queryFilterParameter = queryFilterParameter;
    }

    public void clearEntryState() {
        ((kd.bos.mvc.form.FormView) view).record("clearEntryState");
    }

    public void clearSelection() {
        ((kd.bos.mvc.form.FormView) view).record("clearSelection");
        listView().getSelectedRows().clear();
    }

    /** Queries the list's rows again and binds them. */
    public void refresh() {
        ((kd.bos.mvc.list.ListView) view).bindData();
    }

    /** The conditions of the list's filter panel: its query filter (empty when none is set). */
    public kd.bos.entity.filter.FilterParameter generalFilterParameter() {
        return queryFilterParameter == null ? new kd.bos.entity.filter.FilterParameter(null, null) : queryFilterParameter;
    }

    private kd.bos.orm.query.QFilter filter;

    /** A filter the list control applies to its rows beside the others. */
    public void setFilter(kd.bos.orm.query.QFilter filter) {
        this.filter = filter;
    }

    public kd.bos.orm.query.QFilter getFilter() {
        return filter;
    }

    /** Binds the list again: its rows are queried again. */
    public void bindData(Object data) {
        ((kd.bos.mvc.list.ListView) view).bindData();
    }

    /** The entity of the list's records. */
    public kd.bos.entity.MainEntityType getEntityType() {
        return kd.bos.entity.EntityMetadataCache.getDataEntityType(listView().getBillFormId());
    }

    public void addAfterBindDataListener(kd.bos.form.events.AfterBindDataListener listener) {
        listeners.add(listener);
    }

    /** Keeps of the selection only the rows of the given pks, which the user may not remove. */
    public void restoreUnRemovablePks(java.util.List<?> pks) {
        listView().getSelectedRows().removeIf(r -> !pks.contains(String.valueOf(r.getPrimaryKeyValue())));
    }

    /** Takes a row, by its pk, out of the selection. */
    public void removeSelectRow(String pk) {
        listView().getSelectedRows().removeIf(r -> pk.equals(String.valueOf(r.getPrimaryKeyValue())));
    }
}
