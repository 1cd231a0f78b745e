// Stand-in for the platform's FilterContainerInitArgs.
package kd.bos.form.events;

public class FilterContainerInitArgs {
}
