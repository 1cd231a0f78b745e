// Stand-in for the platform's BeforeCreateListColumnsArgs.
package kd.bos.form.events;

public class BeforeCreateListColumnsArgs {
}
