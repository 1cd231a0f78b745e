// Stand-in for the platform's ParserException: an expression that cannot be parsed.
package kd.bos.ksql.exception;

public class ParserException extends Exception {
    private static final long serialVersionUID = 1L;

    public ParserException(String message) {
        super(message);
    }
}
