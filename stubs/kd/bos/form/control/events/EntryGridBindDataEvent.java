// Stand-in for the platform's EntryGridBindDataEvent.
package kd.bos.form.control.events;

public class EntryGridBindDataEvent {
}
