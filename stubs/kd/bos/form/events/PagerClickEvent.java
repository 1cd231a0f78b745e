// Stand-in for the platform's PagerClickEvent: a click on a list's pager.
package kd.bos.form.events;

import java.util.EventObject;

public class PagerClickEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public PagerClickEvent(Object source) {
        super(source);
    }
}
