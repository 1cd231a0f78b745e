// Stand-in for the platform's BeforeF7SelectEvent.
package kd.bos.form.field.events;

public class BeforeF7SelectEvent {
}
