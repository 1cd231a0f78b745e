// Stand-in for the platform's AbstractListPlugin: the base of list plug-ins.
package kd.bos.list.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractListPlugin extends AbstractFormPlugin implements IListPlugin {
    /** The pk of the list row that has the focus, or null. */
    public Object getFocusRowPkId() {
        return ((kd.bos.mvc.list.ListView) getView()).getFocusRowPkId();
    }

    /** The rows selected in the list. */
    public kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows() {
        return ((kd.bos.list.IListView) getView()).getSelectedRows();
    }

    /** Queries the list's rows again. */
    public void reload() {
        ((kd.bos.list.IListView) getView()).refresh();
    }

    public void clearSelection() {
        ((kd.bos.list.IListView) getView()).clearSelection();
    }
}
