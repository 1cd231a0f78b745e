// Stand-in for the platform's KDException: an error with its code; the message is the code's format applied to the arguments.
package kd.bos.exception;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode, Object... args) {
        this(null, errorCode, args);
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
        this.errorCode = errorCode;
    }

    private static String format(ErrorCode errorCode, Object... args) {
        if (errorCode == null) {
            return null;
        }
        if (args == null || args.length == 0) {
            return errorCode.getMessage();
        }
        return errorCode.getMessage().contains("%") ? String.format(errorCode.getMessage(), args) : errorCode.getMessage();
    }
}
