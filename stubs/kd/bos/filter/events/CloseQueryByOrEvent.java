// Stand-in for the platform's CloseQueryByOrEvent: asks whether a list's search conditions are joined by "or" (the stand-in's default) or by "and".
package kd.bos.filter.events;

import java.util.EventObject;

public class CloseQueryByOrEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private boolean queryByOr = true;

    public CloseQueryByOrEvent(Object source) {
        super(source);
    }

    public boolean isQueryByOr() {
        return queryByOr;
    }

    public void setQueryByOr(boolean queryByOr) {
        this.queryByOr = queryByOr;
    }
}
