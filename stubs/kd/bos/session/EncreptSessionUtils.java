// Stand-in for the platform's EncreptSessionUtils.
package kd.bos.session;

public class EncreptSessionUtils {
}
