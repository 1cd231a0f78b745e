// Stand-in for the platform's MulBasedataEdit.
package kd.bos.form.field;

public class MulBasedataEdit {
}
