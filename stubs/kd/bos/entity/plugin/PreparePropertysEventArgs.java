// Stand-in for the platform's PreparePropertysEventArgs.
package kd.bos.entity.plugin;

public class PreparePropertysEventArgs {
}
