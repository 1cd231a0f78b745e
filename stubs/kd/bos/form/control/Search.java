// Stand-in for the platform's Search: the search box of a list; enter(...) is a user typing texts and pressing enter, which tells the enter listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Stand-in for the platform's Search: a search box; search(text) is the user entering a text.
package kd.bos.form.control;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {
    private final List<SearchEnterListener> enterListeners = new ArrayList<>();

    public void addEnterListener(SearchEnterListener listener) {
        enterListeners.add(listener);
    }

    /** A user searches: each entry names the fields to search ("fieldName", a list) and the texts typed ("value", a list); null when the box is cleared. */
    public void enter(List<Map<String, Object>> searchFields) {
        SearchEnterEvent e = new SearchEnterEvent(this, searchFields);
        for (SearchEnterListener l : new ArrayList<>(enterListeners)) {
            l.search(e);
        }
    public void addEnterListener(SearchEnterListener listener) {
        listeners.add(listener);
    }

    public void search(String text) {
        SearchEnterEvent e = new SearchEnterEvent(this, text);
        fire(SearchEnterListener.class, l -> l.search(e));
    }
}
