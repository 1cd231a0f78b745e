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
}
