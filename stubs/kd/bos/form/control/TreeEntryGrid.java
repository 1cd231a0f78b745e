// Stand-in for the platform's TreeEntryGrid: the grid of a tree entry: nodes expand, and a selection is reduced to its top nodes.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class TreeEntryGrid extends EntryGrid {
    private final List<Integer> expanded = new ArrayList<>();

    public void expand(int row) {
        expanded.add(row);
    }

    public void expand(int[] rows) {
        for (int row : rows) {
            expand(row);
        }
    }

    /** The rows the client shows expanded. */
    public List<Integer> getExpandedRows() {
        return expanded;
    }

    /** The selected rows whose parent is not selected too, in row order (a node moves with its children). */
    public int[] resetSelectRowIndexs(DynamicObjectCollection rows, int[] selected) {
        return topNodes(rows, selected);
    }

    static int[] topNodes(DynamicObjectCollection rows, int[] selected) {
        List<Object> ids = new ArrayList<>();
        for (int i : selected) {
            ids.add(rows.get(i).getPkValue());
        }
        return Arrays.stream(selected).sorted().filter(i -> {
            for (Object pid = rows.get(i).get("pid"); pid != null; pid = parentOf(rows, pid)) {
                if (ids.contains(pid)) {
                    return false;
                }
            }
            return true;
        }).toArray();
    }

    private static Object parentOf(DynamicObjectCollection rows, Object id) {
        for (DynamicObject row : rows) {
            if (id.equals(row.getPkValue())) {
                return row.get("pid");
            }
        }
        return null;
    }
}
