// Stand-in for the platform's SearchEnterEvent: a text was entered in a search box, or fields of a list were searched.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class SearchEnterEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String text;
    private transient List<Map<String, Object>> searchFields;

    public SearchEnterEvent(Object source, String text) {
        super(source);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public SearchEnterEvent(Object source, String text, List<Map<String, Object>> searchFields) {
        this(source, text);
        this.searchFields = searchFields;
    }

    public List<Map<String, Object>> getSearchFields() {
        return searchFields;
    }
}
