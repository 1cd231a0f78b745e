// Stand-in for the platform's BeforeCreateListDataProviderArgs.
package kd.bos.form.events;

public class BeforeCreateListDataProviderArgs {
}
