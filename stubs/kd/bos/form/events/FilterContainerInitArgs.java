// Stand-in for the platform's FilterContainerInitArgs: the filter panel of a list is being set up.
package kd.bos.form.events;

import java.util.EventObject;

public class FilterContainerInitArgs extends EventObject {
    private static final long serialVersionUID = 1L;

    public FilterContainerInitArgs(Object source) {
        super(source);
    }
}
