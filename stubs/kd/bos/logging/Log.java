// Stand-in for the platform's Log: writes to standard error through java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public void debug(String message) {
        logger.fine(message);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void info(String message, Object... args) {
        logger.info(message + (args.length > 0 ? " " + java.util.Arrays.toString(args) : ""));
    }

    public void warn(String message) {
        logger.warning(message);
    }

    public void warn(Throwable e) {
        logger.log(Level.WARNING, e.getMessage(), e);
    }

    public void error(String message) {
        logger.severe(message);
    }

    public void error(String message, Throwable e) {
        logger.log(Level.SEVERE, message, e);
    }

    public void error(Throwable e) {
        logger.log(Level.SEVERE, e.getMessage(), e);
    }

    public void warn(String message, Object... args) {
        logger.warning(message + (args.length > 0 ? " " + java.util.Arrays.toString(args) : ""));
    }

    public boolean isDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }

    public void debug(String message, Object... args) {
        logger.fine(message + (args.length > 0 ? " " + java.util.Arrays.toString(args) : ""));
    }
}
