package kd.bos.form.plugin.debug.cmd;

/**
 * The context the debug console runs a command in. The commands of this package take nothing from it.
 */
public class DebugCommandContext {
}
