// Stand-in for the platform's OperationColumnAp: the operation column of an entry.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class OperationColumnAp extends ControlAp<OperationColumnAp> {
    private static final long serialVersionUID = 1L;
}
