// Stand-in for the platform's ControlAp.
package kd.bos.metadata.form;

public class ControlAp<T> {
}
