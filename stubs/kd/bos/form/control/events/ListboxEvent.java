// Stand-in for the platform's ListboxEvent.
package kd.bos.form.control.events;

public class ListboxEvent {
}
