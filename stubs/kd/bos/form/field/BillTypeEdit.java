// Stand-in for the platform's BillTypeEdit: the control of a bill type field.
package kd.bos.form.field;

public class BillTypeEdit extends FieldEdit {
    public String getFieldKey() {
        return key;
    }
}
