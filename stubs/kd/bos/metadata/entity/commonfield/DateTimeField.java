// Stand-in for the platform's DateTimeField.
package kd.bos.metadata.entity.commonfield;

public class DateTimeField {
}
