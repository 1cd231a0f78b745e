// Stand-in for the platform's AbstractListView: a list page: its grid state (page index, rows per page) and its list model.
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.AbstractGrid;
import kd.bos.list.IListView;
import kd.bos.mvc.form.FormView;

public abstract class AbstractListView extends FormView implements IListView {
    private final AbstractGrid.GridState gridState = new AbstractGrid.GridState();

    protected AbstractListView() {
        gridState.setPageRows(20);
    }

    public abstract ListSelectedRowCollection getListRows();

    public AbstractGrid.GridState getGridState() {
        return gridState;
    }

    /** The rows of the page the list shows. */
    public List<ListSelectedRow> getCurrentPageRows() {
        List<ListSelectedRow> rows = getListRows();
        int start = Math.min((gridState.getCurrentPageIndex() - 1) * gridState.getPageRows(), rows.size());
        return rows.subList(start, Math.min(start + gridState.getPageRows(), rows.size()));
    }

    public IListModel getListModel() {
        return new IListModel() {
            public String getEntityId() {
                return AbstractListView.this.getEntityId();
            }

            public MainEntityType getDataEntityType() {
                return EntityMetadataCache.getDataEntityType(getEntityId());
            }
        };
    }
}
