// Stand-in for the platform's F7SelectedListRemoveListener: told when an item is removed from a mobile F7's selected list.
package kd.bos.list.events;

public interface F7SelectedListRemoveListener {
    void RemoveClick(F7SelectedListRemoveEvent evt);
}
