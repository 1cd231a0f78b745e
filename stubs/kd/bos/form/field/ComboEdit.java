// Stand-in for the platform's ComboEdit.
package kd.bos.form.field;

public class ComboEdit {
}
