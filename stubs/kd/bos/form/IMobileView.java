// Stand-in for the platform's IMobileView.
package kd.bos.form;

public interface IMobileView {
}
