// Stand-in for the platform's CustomEventArgs.
package kd.bos.form.events;

public class CustomEventArgs {
}
