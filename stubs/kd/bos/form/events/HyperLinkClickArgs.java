// Stand-in for the platform's HyperLinkClickArgs.
package kd.bos.form.events;

public class HyperLinkClickArgs {
}
