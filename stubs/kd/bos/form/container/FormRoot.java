// Stand-in for the platform's FormRoot.
package kd.bos.form.container;

public class FormRoot {
}
