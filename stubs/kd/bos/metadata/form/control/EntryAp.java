// Stand-in for the platform's EntryAp: the control of an entry, holding its column controls.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ContainerAp;

public class EntryAp extends ContainerAp<EntryAp> {
    private static final long serialVersionUID = 1L;
}
