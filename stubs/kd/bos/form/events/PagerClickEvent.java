// Stand-in for the platform's PagerClickEvent.
package kd.bos.form.events;

public class PagerClickEvent {
}
