// Stand-in for the platform's ConfirmTypes: what a confirm box asks about.
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save, Delete
}
