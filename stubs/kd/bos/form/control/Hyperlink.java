// Stand-in for the platform's Hyperlink.
package kd.bos.form.control;

public class Hyperlink {
}
