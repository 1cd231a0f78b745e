// Stand-in for the platform's FieldApInfoUtils.
package kd.bos.metadata;

public class FieldApInfoUtils {
}
