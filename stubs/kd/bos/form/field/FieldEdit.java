// Stand-in for the platform's FieldEdit: the control of a field, bound to the model of its view.
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    private String entryKey;

    public IDataModel getModel() {
        return view.getModel();
    }

    /** The field's property in the model. */
    public IDataEntityProperty getProperty() {
        return getModel().getProperty(key);
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    /** Locks or unlocks the field's cell in one row of its entry; recorded on the view ("setCellEnable": entry, field, enable, row). */
    public void setEnable(String ctlKey, boolean enable, int row) {
        ((kd.bos.mvc.form.FormView) view).record("setCellEnable", entryKey, key, enable, row);
    }

    public void setCaption(kd.bos.dataentity.entity.LocaleString caption) {
        ((kd.bos.mvc.form.FormView) view).record("setCaption", key, caption);
    }
}
