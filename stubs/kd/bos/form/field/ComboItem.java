// Stand-in for the platform's ComboItem.
package kd.bos.form.field;

public class ComboItem {
}
