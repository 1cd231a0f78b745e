// Stand-in for the platform's ComboEdit: the control of a drop-down field; the items it is given are recorded on the view ("setComboItems").
package kd.bos.form.field;

import java.util.List;

import kd.bos.mvc.form.FormView;

public class ComboEdit extends FieldEdit {
    public void setComboItems(List<ComboItem> items) {
        ((FormView) view).record("setComboItems", key, items);
    }
}
