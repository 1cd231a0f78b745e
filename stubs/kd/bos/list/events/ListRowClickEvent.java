// Stand-in for the platform's ListRowClickEvent.
package kd.bos.list.events;

public class ListRowClickEvent {
}
