// Stand-in for the platform's OperationColItem.
package kd.bos.form.operatecol;

public class OperationColItem {
}
