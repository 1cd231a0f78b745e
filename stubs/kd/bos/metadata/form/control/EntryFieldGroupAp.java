// Stand-in for the platform's EntryFieldGroupAp: a group of entry field controls (a container).
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ContainerAp;

public class EntryFieldGroupAp extends ContainerAp<EntryFieldGroupAp> {
    private static final long serialVersionUID = 1L;
}
