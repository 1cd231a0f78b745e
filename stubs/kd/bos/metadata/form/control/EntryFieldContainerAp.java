// Stand-in for the platform's EntryFieldContainerAp: a container column of an entry.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ContainerAp;

public class EntryFieldContainerAp extends ContainerAp<EntryFieldContainerAp> {
    private static final long serialVersionUID = 1L;
}
