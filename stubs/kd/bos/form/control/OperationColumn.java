// Stand-in for the platform's OperationColumn: a grid column of operation buttons.
package kd.bos.form.control;

public class OperationColumn extends Control {
}
