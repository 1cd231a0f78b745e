// Stand-in for the platform's AICommandEvent.
package kd.bos.bill.events;

public class AICommandEvent {
}
