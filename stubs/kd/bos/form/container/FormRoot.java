// Stand-in for the platform's FormRoot: the root container of a form's controls.
package kd.bos.form.container;

public class FormRoot extends Container {
}
