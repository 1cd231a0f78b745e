// Stand-in for the platform's BeforeFieldPostBackEvent.
package kd.bos.form.events;

public class BeforeFieldPostBackEvent {
}
