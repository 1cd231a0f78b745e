// Stand-in for the platform's MobileSearchTextChangeListener: told when the text of a mobile list's search box changes.
package kd.bos.form.control.events;

public interface MobileSearchTextChangeListener {
    void mobileSearchTextChange(MobileSearchTextChangeEvent args);
}
