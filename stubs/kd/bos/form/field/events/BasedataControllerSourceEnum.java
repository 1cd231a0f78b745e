// Stand-in for the platform's BasedataControllerSourceEnum.
package kd.bos.form.field.events;

public class BasedataControllerSourceEnum {
}
