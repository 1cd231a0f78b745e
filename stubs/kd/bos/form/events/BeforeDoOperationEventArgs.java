// Stand-in for the platform's BeforeDoOperationEventArgs: raised before an operation runs; its source is the operation and a plug-in may cancel it.
package kd.bos.form.events;

import kd.bos.list.IListView;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import java.util.EventObject;

public class BeforeDoOperationEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private boolean cancel;
    private String cancelMessage;

    public BeforeDoOperationEventArgs(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }

    /** The selected rows of the list the operation runs on (none on a form). */
    public ListSelectedRowCollection getListSelectedData() {
        AbstractOperate op = (AbstractOperate) getSource();
        if (op.getListSelectedData() != null) {
            return op.getListSelectedData();
        }
        return op.getView() instanceof IListView ? ((IListView) op.getView()).getSelectedRows() : new ListSelectedRowCollection();
    }

    /** Hands the operation the rows it runs on, in place of the page's own record. */
    public void setListSelectedData(kd.bos.entity.datamodel.ListSelectedRowCollection rows) {
        ((kd.bos.form.operate.AbstractOperate) getSource()).setListSelectedData(rows);
    }
}
