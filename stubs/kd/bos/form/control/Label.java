// Stand-in for the platform's Label.
package kd.bos.form.control;

public class Label {
}
