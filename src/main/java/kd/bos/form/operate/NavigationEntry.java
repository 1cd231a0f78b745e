/*
 * Base for entry grid operations that move the focus to another row. The grid control is looked up
 * on first use and cached in a field, and getGridState and getFocusRow read the grid's client
 * state through it. setEntryGridFocusRow first switches a paged grid to the page that holds the
 * target row. For a tree entry grid it then expands every ancestor of that row, and finally it
 * selects the row. Ancestors are found by mapping each keyed entry row to a node and linking each
 * node to its parent through the pid field.
 */
package kd.bos.form.operate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ITreeEntryType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.TreeSubEntryGrid;

public class NavigationEntry extends EntryGridOperate {
    /**
     * Filled in by getEntryGrid on first use and null until then.
     */
    private EntryGrid grid;

    /**
     * Looks up the control for the entry key only once; the cast requires that control to be an
     * EntryGrid.
     */
    protected EntryGrid getEntryGrid() {
        if (this.grid == null) {
            this.grid = (EntryGrid) getView().getControl(this.getEntryKey());
        }

        return this.grid;
    }

    protected AbstractGrid.GridState getGridState() {
        return this.getEntryGrid().getEntryState();
    }

    protected int getFocusRow() {
        AbstractGrid.GridState gridState = this.getGridState();
        return gridState.getFocusRow();
    }

    /**
     * Takes a zero-based row index. The steps run in order (page switch, ancestor expansion,
     * selection) so the row is on the shown page and visible before it is selected.
     */
    protected void setEntryGridFocusRow(int rowIndex) {
        if (this.getEntryGrid().isNeedPaged()) {
            AbstractGrid.GridState entryState = this.getEntryGrid().getEntryState();
            int currentPageIndex = entryState.getCurrentPageIndex() == null ? 0 : entryState.getCurrentPageIndex();
            // Pages count from 1, so page 3 with 20 rows per page covers rows 40 to 59.
            int startRowIndex = (currentPageIndex - 1) * entryState.getPageRows();
            int endRowIndex = startRowIndex + entryState.getPageRows() - 1;
            if (rowIndex < startRowIndex || rowIndex > endRowIndex) {
                // Finds the page that holds the row, rounding up. With 20 rows per page, rowIndex
                // 45 gives 46/20 = 2, plus 1 for the remainder, which is page 3. RowIndex 39 gives
                // 40/20 = 2 with no remainder, which is page 2.
                int currPageIndex = (rowIndex + 1) / entryState.getPageRows() + (((rowIndex + 1) % entryState.getPageRows() > 0) ? 1 : 0);
                // A result of 0 (from rowIndex -1) is raised to page 1; the view is refreshed only
                // when the row lay outside the current page.
                entryState.setCurrentPageIndex(currPageIndex == 0 ? 1 : currPageIndex);
                this.getView().updateView(this.getEntryKey());
            }
        }

        expondParentRow(rowIndex);
        this.getEntryGrid().selectRows(rowIndex, true);
    }

    private void expondParentRow(int rowIndex) {
        // Only tree grids have ancestor rows to expand; any other grid goes straight to selection.
        if (getEntryGrid() instanceof TreeEntryGrid || getEntryGrid() instanceof TreeSubEntryGrid) {
            ITreeEntryType entryType = (ITreeEntryType) getView().getModel().getDataEntityType().getAllEntities().get(getEntryKey());
            if (entryType != null && entryType.getPrimaryKey() != null) {
                DynamicObjectCollection rows = getView().getModel().getEntryEntity(getEntryKey());
                // An out-of-range index, or a current row with a blank key or no pid, leaves the
                // tree unchanged.
                if (rowIndex >= 0 && rowIndex < rows.size()) {
                    DynamicObject currRow = rows.get(rowIndex);
                    String currId = currRow.getPkValue() == null ? null : currRow.getPkValue().toString();
                    if (!StringUtils.isBlank(currId) && currRow.get("pid") != null) {
                        Map<String, TreeRow> rowNodes = new HashMap();

                        // Rows without a primary key are left out of the map, so they can never be
                        // linked as a parent.
                        for (int i = 0; i < rows.size(); ++i) {
                            DynamicObject row = rows.get(i);
                            Object id = row.getPkValue();
                            Object parentId = row.get("pid");
                            if (id != null) {
                                TreeRow rowNode = new TreeRow();
                                rowNode.setId(id.toString());
                                rowNode.setParentId(parentId == null ? null : parentId.toString());
                                rowNode.setRowIndex(i);
                                rowNodes.put(rowNode.getId(), rowNode);
                            }
                        }

                        // Nodes are linked in a second pass, so a parent that comes after its
                        // child in row order is still found.
                        for (TreeRow rowNode : rowNodes.values()) {
                            if (!StringUtils.isBlank(rowNode.getParentId()) && rowNodes.containsKey(rowNode.getParentId())) {
                                rowNode.setParentRow(rowNodes.get(rowNode.getParentId()));
                            }
                        }

                        // collect the row indexes of all ancestors of the current row
                        List<Integer> parentRowIndexs = new ArrayList();

                        // Walks up from the current row until it reaches a node with no linked
                        // parent, collecting the nearest ancestor first. For example, row 5 under
                        // row 2 under top-level row 0 yields [2, 0].
                        for (TreeRow currRowNode = rowNodes.get(currId); currRowNode.getParentRow() != null; currRowNode = currRowNode.getParentRow()) {
                            parentRowIndexs.add(currRowNode.getParentRow().getRowIndex());
                        }

                        // A top-level row has no ancestors, so nothing is expanded.
                        if (!parentRowIndexs.isEmpty()) {
                            int[] rowIndexs = new int[parentRowIndexs.size()];

                            for (int i = 0; i < parentRowIndexs.size(); ++i) {
                                rowIndexs[i] = parentRowIndexs.get(i);
                            }

                            ((TreeEntryGrid) getEntryGrid()).expand(rowIndexs);
                        }

                    }
                }
            }
        }
    }
}
