// Stand-in for the platform's EntryAp: the design metadata of an entry grid.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class EntryAp extends ControlAp<EntryAp> {
}
