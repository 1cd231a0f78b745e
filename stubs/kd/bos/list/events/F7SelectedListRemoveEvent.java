// Stand-in for the platform's F7SelectedListRemoveEvent.
package kd.bos.list.events;

public class F7SelectedListRemoveEvent {
}
