// Stand-in for the platform's RowClickEvent.
package kd.bos.form.control.events;

public class RowClickEvent {
}
