// Stand-in for the platform's FieldAp: the design metadata of a field control.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<FieldAp> {
}
