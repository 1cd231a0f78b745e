// Stand-in for the platform's F7SelectedListRemoveListener.
package kd.bos.list.events;

public interface F7SelectedListRemoveListener {
}
