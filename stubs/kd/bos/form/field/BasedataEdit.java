// Stand-in for the platform's BasedataEdit: the control of a base data field; a user's click on its F7 button opens the base data list as a lookup, after its listeners have filtered or cancelled it.
package kd.bos.form.field;

import kd.bos.entity.property.BasedataProp;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

public class BasedataEdit extends FieldEdit implements kd.bos.form.ICloseCallBack {
    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /** A user clicks the F7 button: the lookup list of the field's base data opens with the listeners' filters, unless one cancels. */
    public void f7Click() {
        ListShowParameter parameter = new ListShowParameter();
        Object prop = view.getModel().getDataEntityType().findProperty(key);
        parameter.setBillFormId(prop instanceof kd.bos.entity.property.MulBasedataProp ? ((kd.bos.entity.property.MulBasedataProp) prop).getBaseEntityId()
                : ((BasedataProp) prop).getBaseEntityId());
        parameter.setLookUp(true);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(this, parameter);
        fire(BeforeF7SelectListener.class, l -> l.beforeF7Select(e));
        if (!e.isCancel()) {
            parameter.getListFilterParameter().getQFilters().addAll(e.getCustomQFilters());
            parameter.setCloseCallBack(new kd.bos.form.CloseCallBack(this, key));
            view.showForm(parameter);
        }
    }

    /** The F7 list returned its selected rows: the field takes their pks (all of them for a multi-select field), then the after-select listeners are told. */
    @Override
    public void closedCallBack(kd.bos.form.events.ClosedCallBackEvent event) {
        if (event.getReturnData() instanceof kd.bos.entity.datamodel.ListSelectedRowCollection) {
            Object[] pks = ((kd.bos.entity.datamodel.ListSelectedRowCollection) event.getReturnData()).getPrimaryKeyValues();
            boolean multi = view.getModel().getDataEntityType().findProperty(key) instanceof kd.bos.entity.property.MulBasedataProp;
            view.getModel().setValue(key, multi ? pks : pks.length == 0 ? null : pks[0]);
            fire(kd.bos.form.field.events.AfterF7SelectListener.class, l -> l.afterF7Select(new kd.bos.form.field.events.AfterF7SelectEvent(this)));
        }
    }
}
