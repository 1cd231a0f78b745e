// Stand-in for the platform's TreeNodeEvent.
package kd.bos.form.control.events;

public class TreeNodeEvent {
}
