// Stand-in for the platform's BeforeF7SelectEvent: raised before a base data field's F7 list opens; a listener may cancel it, filter the list or change its parameter.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final ListShowParameter formShowParameter;
    private List<QFilter> customQFilters = new ArrayList<>();
    private String sourceMethod;
    private boolean cancel;

    public BeforeF7SelectEvent(Object source, ListShowParameter formShowParameter) {
        super(source);
        this.formShowParameter = formShowParameter;
    }

    public ListShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    /** How the F7 was reached: null for a click of its button (the stand-in's only way). */
    public String getSourceMethod() {
        return sourceMethod;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public void setCustomQFilters(List<QFilter> customQFilters) {
        this.customQFilters = customQFilters;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /** The property of the field whose F7 button was clicked. */
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty() {
        return ((kd.bos.form.field.FieldEdit) getSource()).getProperty();
    }
}
