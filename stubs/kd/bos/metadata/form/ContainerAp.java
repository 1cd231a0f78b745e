// Stand-in for the platform's ContainerAp.
package kd.bos.metadata.form;

public class ContainerAp<T> {
}
