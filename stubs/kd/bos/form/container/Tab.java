// Stand-in for the platform's Tab.
package kd.bos.form.container;

public class Tab {
}
