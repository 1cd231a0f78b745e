// Stand-in for the platform's RefreshNodeEvent.
package kd.bos.form.control.events;

public class RefreshNodeEvent {
}
