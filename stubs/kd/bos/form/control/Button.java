// Stand-in for the platform's Button: a button control.
package kd.bos.form.control;

public class Button extends Control {
}
