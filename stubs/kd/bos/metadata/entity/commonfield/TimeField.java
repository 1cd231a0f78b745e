// Stand-in for the platform's TimeField.
package kd.bos.metadata.entity.commonfield;

public class TimeField {
}
