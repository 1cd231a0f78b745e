// Stand-in for the platform's TreeMenu.
package kd.bos.form.control;

public class TreeMenu {
}
