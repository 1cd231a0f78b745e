// Stand-in for the platform's ProgressEvent.
package kd.bos.form.control.events;

public class ProgressEvent {
}
