// Stand-in for the platform's MobF7SelectedList: the list of the rows a mobile F7 has selected; the items it is given are recorded on the view ("addItems": key, items).
package kd.bos.list;

import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.list.events.F7SelectedListRemoveEvent;
import kd.bos.list.events.F7SelectedListRemoveListener;

public class MobF7SelectedList extends Control {
    public void addF7SelectedListRemoveListener(F7SelectedListRemoveListener listener) {
        listeners.add(listener);
    }

    public void addItems(List<Object> items) {
        ((kd.bos.mvc.form.FormView) view).record("addItems", key, items);
    }

    /** A user removes an item, by its id. */
    public void remove(String id) {
        F7SelectedListRemoveEvent e = new F7SelectedListRemoveEvent(this, id);
        fire(F7SelectedListRemoveListener.class, l -> l.RemoveClick(e));
    }
}
