// Stand-in for the platform's TextEdit.
package kd.bos.form.field;

public class TextEdit {
}
