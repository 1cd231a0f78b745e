// Stand-in for the platform's CodeEdit.
package kd.bos.form.control;

public class CodeEdit {
}
