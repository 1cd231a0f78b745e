// Stand-in for the platform's ProgresssListener.
package kd.bos.form.control.events;

public interface ProgresssListener {
}
