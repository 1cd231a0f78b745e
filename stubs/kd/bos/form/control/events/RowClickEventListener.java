// Stand-in for the platform's RowClickEventListener.
package kd.bos.form.control.events;

public interface RowClickEventListener {
}
