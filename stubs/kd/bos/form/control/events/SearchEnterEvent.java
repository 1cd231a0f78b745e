// Stand-in for the platform's SearchEnterEvent.
package kd.bos.form.control.events;

public class SearchEnterEvent {
}
