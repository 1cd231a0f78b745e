// Stand-in for the platform's Container: a control that holds other controls.
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {
}
