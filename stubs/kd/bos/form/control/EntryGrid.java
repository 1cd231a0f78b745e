// Stand-in for the platform's EntryGrid: the grid of an entry; it raises row clicks and data binding to its listeners and records the column properties and cell styles it is given.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.form.IFormView;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

public class EntryGrid extends AbstractGrid {
    /** A plug-in listening to both row clicks and data binding is kept once. */
    public void addRowClickListener(RowClickEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addDataBindListener(EntryGridBindDataListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setColumnProperty(String fieldKey, String property, Object value) {
        record("setColumnProperty", fieldKey, property, value);
    }

    public void setCellStyle(List<CellStyle> styles) {
        record("setCellStyle", styles);
    }

    /** The host's row click: the row becomes the entry's current row, then the listeners are called. */
    public void entryRowClick(int row) {
        view.getModel().setEntryCurrentRowIndex(key, row);
        RowClickEvent e = new RowClickEvent(this, row);
        fire(RowClickEventListener.class, l -> l.entryRowClick(e));
    }

    /** The host binds the grid to the entry's rows (when the grid is updated) and tells the listeners. */
    public void bindData() {
        DynamicObjectCollection rows = view.getModel().getEntryEntity(key);
        List<RowDataEntity> bound = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            bound.add(new RowDataEntity(i, rows.get(i)));
        }
        EntryGridBindDataEvent e = new EntryGridBindDataEvent(this, bound);
        fire(EntryGridBindDataListener.class, l -> l.entryGridBindData(e));
    }

    public void hideOperateItems(String operationColumnKey, int row, List<String> operationKeys) {
        record("hideOperateItems", operationColumnKey, row, operationKeys);
    }

    private boolean stopSelectRow;

    public boolean isNeedPaged() {
        return getEntryState().getPageRows() > 0;
    }

    public int getPageRow() {
        return getEntryState().getPageRows();
    }

    /** The keys of the sub-entries inside this entry's rows. */
    public List<String> getSubEntryGrids() {
        List<String> keys = new ArrayList<>();
        EntryProp entry = (EntryProp) view.getModel().getDataEntityType().findProperty(key);
        for (IDataEntityProperty p : entry.getDynamicCollectionItemPropertyType().getProperties()) {
            if (p instanceof SubEntryProp) {
                keys.add(p.getName());
            }
        }
        return keys;
    }

    public void setStopSelectRow(boolean stopSelectRow) {
        this.stopSelectRow = stopSelectRow;
    }

    public boolean isServerFilterModle() {
        return false;
    }

    /** Sends the rows of the current page to the client again. */
    public void bindData(Object context) {
        view.updateView(key);
    }

    /** Takes what the grid configuration form returned: the entry's columns, shown again. */
    public void closedCallBackHandle(IFormView configView, Map<String, Object> returnData) {
        if (returnData != null && configView.getParentView() != null) {
            String entryKey = (String) configView.getFormShowParameter().getCustomParam("gridConfigKey");
            configView.getParentView().updateControlMetadata(entryKey, returnData);
        }
    }

    /** The rows selected on the client. */
    public int[] getSelectRows() {
        return getEntryState().getSelectedRows();
    }
}
