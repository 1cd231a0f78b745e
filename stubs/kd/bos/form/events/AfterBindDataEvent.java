// Stand-in for the platform's AfterBindDataEvent.
package kd.bos.form.events;

public class AfterBindDataEvent {
}
