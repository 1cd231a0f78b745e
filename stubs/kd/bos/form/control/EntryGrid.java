// Stand-in for the platform's EntryGrid: the grid of an entry.
package kd.bos.form.control;

import java.util.List;

public class EntryGrid extends AbstractGrid {
    public void hideOperateItems(String operationColumnKey, int row, List<String> operationKeys) {
        record("hideOperateItems", operationColumnKey, row, operationKeys);
    }
}
