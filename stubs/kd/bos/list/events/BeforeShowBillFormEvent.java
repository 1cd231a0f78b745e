// Stand-in for the platform's BeforeShowBillFormEvent.
package kd.bos.list.events;

public class BeforeShowBillFormEvent {
}
