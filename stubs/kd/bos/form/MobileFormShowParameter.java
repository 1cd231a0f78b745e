// Stand-in for the platform's MobileFormShowParameter: opens a form on mobile.
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {
}
