// Stand-in for the platform's EntryFieldContainerAp: a container column of an entry grid.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class EntryFieldContainerAp extends ControlAp<EntryFieldContainerAp> {
}
