// Stand-in for the platform's MobileFormShowParameter: opens a mobile form.
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {
}
