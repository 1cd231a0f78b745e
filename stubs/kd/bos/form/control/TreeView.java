// Stand-in for the platform's TreeView.
package kd.bos.form.control;

public class TreeView {
}
