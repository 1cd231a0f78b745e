package kd.bos.ai.model;

/**
 * The kinds of command sent to a client session.
 */
public enum AICommandType {
    OPEN_MENU("openMenu");

    /**
     * This string, not the constant's name, becomes the command's type, for example "openMenu".
     */
    private final String command;

    AICommandType(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
