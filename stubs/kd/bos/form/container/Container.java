// Stand-in for the platform's Container.
package kd.bos.form.container;

public class Container {
}
