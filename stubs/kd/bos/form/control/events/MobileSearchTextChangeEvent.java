// Stand-in for the platform's MobileSearchTextChangeEvent: the text a user typed in a mobile list's search box.
package kd.bos.form.control.events;

import java.util.EventObject;

public class MobileSearchTextChangeEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String text;

    public MobileSearchTextChangeEvent(Object source, String text) {
        super(source);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
