// Stand-in for the platform's BasedataEdit: the control of a base data field; a user's click on its F7 button opens the base data list as a lookup, after its listeners have filtered or cancelled it.
package kd.bos.form.field;

import kd.bos.entity.property.BasedataProp;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

public class BasedataEdit extends FieldEdit {
    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /** A user clicks the F7 button: the lookup list of the field's base data opens with the listeners' filters, unless one cancels. */
    public void f7Click() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(((BasedataProp) view.getModel().getDataEntityType().findProperty(key)).getBaseEntityId());
        parameter.setLookUp(true);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(this, parameter);
        fire(BeforeF7SelectListener.class, l -> l.beforeF7Select(e));
        if (!e.isCancel()) {
            parameter.getListFilterParameter().getQFilters().addAll(e.getCustomQFilters());
            view.showForm(parameter);
        }
    }
}
