// Stand-in for the platform's IMobileView: a view on mobile.
package kd.bos.form;

public interface IMobileView extends IFormView {
}
