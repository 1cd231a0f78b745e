// Stand-in for the platform's MobileSearchTextChangeEvent.
package kd.bos.form.control.events;

public class MobileSearchTextChangeEvent {
}
