// Stand-in for the platform's Consumer.
package kd.bos.dataentity;

public class Consumer<T> {
}
