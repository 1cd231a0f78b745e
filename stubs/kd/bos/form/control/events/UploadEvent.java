// Stand-in for the platform's UploadEvent.
package kd.bos.form.control.events;

public class UploadEvent {
}
