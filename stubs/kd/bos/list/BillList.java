// Stand-in for the platform's BillList: the list control of a list view; its rows and selection are the view's.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;

public class BillList extends Control {
    private IListView listView() {
        return (IListView) view;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return listView().getSelectedRows();
    }

    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        return ((kd.bos.mvc.list.ListView) view).getListRows();
    }

    private String entityId;

    /** The entity whose records the list shows: the list's bill form, unless one was set. */
    public String getEntityId() {
        return entityId != null ? entityId : listView().getBillFormId();
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }
}
