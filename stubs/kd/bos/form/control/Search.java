// Stand-in for the platform's Search: a search box; search(text) is the user entering a text, enter(searchFields) the user searching fields of a list.
package kd.bos.form.control;

import java.util.List;
import java.util.Map;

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

    /** A user searches: each entry names the fields to search ("fieldName", a list) and the texts typed ("value", a list); null when the box is cleared. */
    public void enter(List<Map<String, Object>> searchFields) {
        SearchEnterEvent e = new SearchEnterEvent(this, null, searchFields);
        fire(SearchEnterListener.class, l -> l.search(e));
    }
}
