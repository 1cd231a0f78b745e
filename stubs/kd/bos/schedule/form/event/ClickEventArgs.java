// Stand-in for the platform's ClickEventArgs.
package kd.bos.schedule.form.event;

public class ClickEventArgs {
}
