/*
 * Toggles every related entry grid between grid view and tiled view. Each grid's current type is
 * read from the client state, the opposite type is sent to the client through the switchGridView
 * control method, and the state is updated to match.
 */
package kd.bos.form.operate.formop;

import java.util.List;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.EntryViewType;
import kd.bos.form.operate.EntryGridOperate;

public class SwitchEntryView extends EntryGridOperate {

    @Override
    public OperationResult invokeOperation() {
        // 对所有相关分录在表格视图与平铺视图间同样切换
        List<AbstractGrid> relatedGrid = getRelatedGrid();
        for (AbstractGrid grid : relatedGrid) {
            // Null entries in the related-grid list are skipped.
            if (grid == null)
                continue;
            IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
            AbstractGrid.GridState state = proxy.getEntryState(grid.getKey());
            EntryViewType viewType = state.getEntryViewType();
            // A null view type falls to the else branch like grid view, so that grid switches to
            // tiled; any non-grid type switches back to grid.
            if (viewType != null && !EntryViewType.GridView.getValue().equals(viewType.getValue())) {
                proxy.invokeControlMethod(grid.getKey(), "switchGridView", EntryViewType.GridView.getValue());
                state.setEntryViewType(EntryViewType.GridView);
            } else {
                proxy.invokeControlMethod(grid.getKey(), "switchGridView", EntryViewType.TiledView.getValue());
                state.setEntryViewType(EntryViewType.TiledView);
            }
        }
        return null;
    }
}
