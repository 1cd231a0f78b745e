// Stand-in for the platform's EntryGridOperate: an operation on an entry: the entry key comes from the operation's metadata ("entryKey"), the related grid is the entry's grid on the view; one that needs selected rows is not run without them.
package kd.bos.form.operate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;

public class EntryGridOperate extends DefaultDynamicFormOperate {
    private String entryKey;

    @Override
    public void initialize(Map<String, Object> opMeta) {
        super.initialize(opMeta);
        entryKey = (String) opMeta.get("entryKey");
    }

    public String getEntryKey() {
        return entryKey;
    }

    public List<AbstractGrid> getRelatedGrid() {
        List<AbstractGrid> grids = new ArrayList<>();
        Control c = getView().getControl(entryKey);
        if (c instanceof AbstractGrid) {
            grids.add((AbstractGrid) c);
        }
        return grids;
    }

    protected boolean isNeedSelectRows() {
        return false;
    }

    /** An operation that needs selected rows of its entry is not run while none is selected: the user gets a tip. */
    @Override
    public OperationResult execute() {
        if (isNeedSelectRows() && getView().getService(IClientViewProxy.class).getEntryState(entryKey).getSelectedRows().length == 0) {
            return refuseWithoutSelection();
        }
        return super.execute();
    }
}
