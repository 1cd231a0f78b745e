// Stand-in for the platform's InteractionHandler.
package kd.bos.form.operate.interaction;

public class InteractionHandler {
}
