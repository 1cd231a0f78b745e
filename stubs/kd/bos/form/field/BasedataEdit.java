// Stand-in for the platform's BasedataEdit.
package kd.bos.form.field;

public class BasedataEdit {
}
