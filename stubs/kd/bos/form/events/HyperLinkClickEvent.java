// Stand-in for the platform's HyperLinkClickEvent.
package kd.bos.form.events;

public class HyperLinkClickEvent {
}
