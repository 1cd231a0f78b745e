// Stand-in for the platform's ListShowParameter: opens the list (formId, "bos_list" by default) of a bill form's records.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private boolean lookUp;
    private boolean multiSelect = true;

    public ListShowParameter() {
        setFormId("bos_list");
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    /** Opens the list with the filters of the given parameter. */
    public void setListFilterParameter(ListFilterParameter parameter) {
        listFilterParameter.getQFilters().clear();
        listFilterParameter.getQFilters().addAll(parameter.getQFilters());
    }

    private boolean f7ClickByFilter;

    /** Whether the F7 was opened from a list's filter. */
    public boolean isF7ClickByFilter() {
        return f7ClickByFilter;
    }

    public void setF7ClickByFilter(boolean f7ClickByFilter) {
        this.f7ClickByFilter = f7ClickByFilter;
    }

    private boolean showFrequent;
    private boolean mustInput;
    private ListSelectedRowCollection listSelectedRowCollection;

    /** Whether the F7 shows the panel of frequently used data. */
    public boolean isShowFrequent() {
        return showFrequent;
    }

    public void setShowFrequent(boolean showFrequent) {
        this.showFrequent = showFrequent;
    }

    /** Whether the field the F7 fills must have a value. */
    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** The rows the field held when the F7 opened. */
    public ListSelectedRowCollection getListSelectedRowCollection() {
        return listSelectedRowCollection;
    }

    public void setListSelectedRowCollection(ListSelectedRowCollection listSelectedRowCollection) {
        this.listSelectedRowCollection = listSelectedRowCollection;
    }

    /** The list form's configuration; a list with no form of its own takes its bill form's ("showType", ...). */
    @Override
    public kd.bos.form.FormConfig getFormConfig() {
        kd.bos.form.FormConfig config = super.getFormConfig();
        return config != null || billFormId == null ? config : kd.bos.form.FormMetadataCache.getListFormConfig(billFormId);
    }
}
