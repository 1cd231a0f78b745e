// Stand-in for the platform's ProgressBar.
package kd.bos.form.control;

public class ProgressBar {
}
