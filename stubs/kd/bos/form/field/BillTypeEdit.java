// Stand-in for the platform's BillTypeEdit.
package kd.bos.form.field;

public class BillTypeEdit {
}
