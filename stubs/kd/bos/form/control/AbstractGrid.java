// Stand-in for the platform's AbstractGrid: a grid control bound to an entry; its grid state (selection, focus, page, view type) is what the client would send, and its focus row is the entry's current row in the model; its frozen and initial columns are those its entry's metadata names.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataListener;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormMetadataCache;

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

    private GridState entryState;

    private boolean isEntry() {
        return view != null && view.getModel().getDataEntityType().findProperty(key) instanceof EntryProp;
    }

    /** The grid's state on the client; an entry with a page size ("pageSize" of its metadata) is shown in pages of that many rows. */
    public GridState getEntryState() {
        if (entryState == null) {
            entryState = new GridState();
            IDataEntityProperty p = view == null ? null : view.getModel().getDataEntityType().findProperty(key);
            entryState.setPageRows(p instanceof EntryProp ? ((EntryProp) p).getPageSize() : 0);
        }
        if (isEntry()) {
            entryState.focusRow = view.getModel().getEntryCurrentRowIndex(key);
        }
        return entryState;
    }

    /** Selects one row (or none for -1) and focuses it. */
    public void selectRows(int row) {
        selectRows(row < 0 ? new int[0] : new int[] {row}, row);
    }

    public void selectRows(int row, boolean clearSelection) {
        selectRows(row);
    }

    /** Selects rows and focuses one; the model's current row follows the focus. */
    public void selectRows(int[] rows, int focusRow) {
        getEntryState().selectedRows = rows.clone();
        if (focusRow >= 0 && isEntry()) {
            view.getModel().setEntryCurrentRowIndex(key, focusRow);
        }
        getEntryState().focusRow = focusRow >= 0 || !isEntry() ? focusRow : entryState.focusRow;
    }

    /** The grid's default frozen columns, as its entry's metadata names them ("freezeList": [{"fieldKey"}]); none when it names none. */
    public List<Map<String, String>> getFreezeList() {
        return entryMetaList("freezeList");
    }

    /** The grid's columns restored to their first settings ("initField": [{"fieldKey", "hide", "width"}]); none when the metadata names none. */
    public List<Map<String, String>> getInitField() {
        return entryMetaList("initField");
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, String>> entryMetaList(String name) {
        String formId = view.getFormShowParameter().getFormId();
        com.alibaba.fastjson.JSONObject meta = FormMetadataCache.readMeta(formId) == null ? null : FormMetadataCache.getFormConfig(formId).getFieldMeta(key);
        return meta == null || meta.getJSONArray(name) == null ? new ArrayList<>() : (List<Map<String, String>>) (List<?>) meta.getJSONArray(name).toJavaList(Map.class);
    }

    /** What the client knows of a grid. */
    public static class GridState {
        private int[] selectedRows = new int[0];
        private int focusRow = -1;
        private Integer currentPageIndex = 1;
        private int pageRows;
        private final Map<String, Object> entryFilterStatus = new HashMap<>();
        private EntryViewType entryViewType;

        public int[] getSelectedRows() {
            return selectedRows;
        }

        public int getFocusRow() {
            return focusRow;
        }

        public Integer getCurrentPageIndex() {
            return currentPageIndex;
        }

        public void setCurrentPageIndex(Integer currentPageIndex) {
            this.currentPageIndex = currentPageIndex;
        }

        public int getPageRows() {
            return pageRows;
        }

        public void setPageRows(int pageRows) {
            this.pageRows = pageRows;
        }

        public Map<String, Object> getEntryFilterStatus() {
            return entryFilterStatus;
        }

        public EntryViewType getEntryViewType() {
            return entryViewType;
        }

        public void setEntryViewType(EntryViewType entryViewType) {
            this.entryViewType = entryViewType;
        }
    }
}
