// Stand-in for the platform's TreeNodeClickListener.
package kd.bos.form.control.events;

public interface TreeNodeClickListener {
}
