// Stand-in for the platform's TabSelectListener: told when a tab page is selected.
package kd.bos.form.control.events;

public interface TabSelectListener {
    void tabSelected(TabSelectEvent evt);
}
