// Stand-in for the platform's TreeSubEntryGrid: the grid of a tree sub-entry.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class TreeSubEntryGrid extends EntryGrid {
    private final List<Integer> expanded = new ArrayList<>();

    public void expand(int row) {
        expanded.add(row);
    }

    public int[] resetSelectRowIndexs(DynamicObjectCollection rows, int[] selected) {
        return TreeEntryGrid.topNodes(rows, selected);
    }
}
