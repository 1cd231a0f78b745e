// Stand-in for the platform's BasedataControllerSourceEnum: where base data core filters are asked for.
package kd.bos.form.field.events;

public enum BasedataControllerSourceEnum {
    TREE
}
