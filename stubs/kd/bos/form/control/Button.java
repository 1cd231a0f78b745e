// Stand-in for the platform's Button: a button; a user's click tells its click listeners.
package kd.bos.form.control;

public class Button extends Control {
}
