// Stand-in for the platform's BaseDataCustomControllerEvent.
package kd.bos.form.field.events;

public class BaseDataCustomControllerEvent {
}
