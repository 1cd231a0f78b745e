// Stand-in for the platform's AbstractGrid: a grid control bound to an entry.
package kd.bos.form.control;

public class AbstractGrid extends Control {
}
