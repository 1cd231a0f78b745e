// Stand-in for the platform's OperationColumn.
package kd.bos.form.control;

public class OperationColumn {
}
