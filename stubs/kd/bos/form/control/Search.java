// Stand-in for the platform's Search: a search box; search(text) is the user entering a text.
package kd.bos.form.control;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {
    public void addEnterListener(SearchEnterListener listener) {
        listeners.add(listener);
    }

    public void search(String text) {
        SearchEnterEvent e = new SearchEnterEvent(this, text);
        fire(SearchEnterListener.class, l -> l.search(e));
    }
}
