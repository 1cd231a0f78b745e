// Stand-in for the platform's OperationColumnAp.
package kd.bos.metadata.form.control;

public class OperationColumnAp {
}
