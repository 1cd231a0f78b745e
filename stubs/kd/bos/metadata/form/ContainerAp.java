// Stand-in for the platform's ContainerAp: a control holding child controls, in a live (mutable) list.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

public class ContainerAp<T> extends ControlAp<T> {
    private static final long serialVersionUID = 1L;
    private final List<ControlAp<?>> items = new ArrayList<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }
}
