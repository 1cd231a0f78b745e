// Stand-in for the platform's Listbox: a list of items a user clicks; the items it is given are recorded on the view ("addItems": key, items).
package kd.bos.ext.form.control;

import java.util.List;

import kd.bos.entity.ListboxItem;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;

public class Listbox extends Control {
    public void addListboxClickListener(ListboxClickListener listener) {
        listeners.add(listener);
    }

    public void addItems(List<ListboxItem> items) {
        ((kd.bos.mvc.form.FormView) view).record("addItems", key, items);
    }

    /** A user clicks an item. */
    public void click(String itemId) {
        ListboxEvent e = new ListboxEvent(this, itemId);
        fire(ListboxClickListener.class, l -> l.listboxClick(e));
    }
}
