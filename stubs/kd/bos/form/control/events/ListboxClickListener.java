// Stand-in for the platform's ListboxClickListener.
package kd.bos.form.control.events;

public interface ListboxClickListener {
}
