// Stand-in for the platform's Container: a control that holds other controls.
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {
    private final java.util.List<Control> items = new java.util.ArrayList<>();

    /** The controls it holds. */
    public java.util.List<Control> getItems() {
        return items;
    }
}
