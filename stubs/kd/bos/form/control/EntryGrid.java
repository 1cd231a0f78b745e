// Stand-in for the platform's EntryGrid: the grid of an entry.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.form.IFormView;

public class EntryGrid extends AbstractGrid {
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

    public boolean isStopSelectRow() {
        return stopSelectRow;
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
}
