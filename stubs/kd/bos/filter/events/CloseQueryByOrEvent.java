// Stand-in for the platform's CloseQueryByOrEvent.
package kd.bos.filter.events;

public class CloseQueryByOrEvent {
}
