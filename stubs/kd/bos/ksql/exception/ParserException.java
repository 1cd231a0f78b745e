// Stand-in for the platform's ParserException.
package kd.bos.ksql.exception;

public class ParserException {
}
