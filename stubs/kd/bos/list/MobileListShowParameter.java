// Stand-in for the platform's MobileListShowParameter: opens the mobile list of a bill form's records.
package kd.bos.list;

import kd.bos.entity.SelectedDisplayField;

public class MobileListShowParameter extends ListShowParameter {
    private SelectedDisplayField selectedDisplayField;

    /** The fields shown for a selected row. */
    public SelectedDisplayField getSelectedDisplayField() {
        return selectedDisplayField;
    }

    public void setSelectedDisplayField(SelectedDisplayField selectedDisplayField) {
        this.selectedDisplayField = selectedDisplayField;
    }
}
