// Stand-in for the platform's OnGetControlArgs.
package kd.bos.form.events;

public class OnGetControlArgs {
}
