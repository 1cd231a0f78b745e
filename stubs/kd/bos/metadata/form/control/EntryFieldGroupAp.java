// Stand-in for the platform's EntryFieldGroupAp: a group of columns of an entry grid.
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.form.ControlAp;

public class EntryFieldGroupAp extends ControlAp<EntryFieldGroupAp> {
    private final List<ControlAp<?>> items = new ArrayList<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }
// Stand-in for the platform's EntryFieldGroupAp: a group of entry field controls (a container).
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ContainerAp;

public class EntryFieldGroupAp extends ContainerAp<EntryFieldGroupAp> {
    private static final long serialVersionUID = 1L;
}
