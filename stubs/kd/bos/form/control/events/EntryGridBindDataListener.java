// Stand-in for the platform's EntryGridBindDataListener: called when an entry grid is bound to its rows.
package kd.bos.form.control.events;

public interface EntryGridBindDataListener {
    default void entryGridBindData(EntryGridBindDataEvent e) {
    }
}
