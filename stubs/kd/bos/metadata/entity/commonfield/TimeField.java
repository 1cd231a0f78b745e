// Stand-in for the platform's TimeField: a time field (no default value can be set on it).
package kd.bos.metadata.entity.commonfield;

public class TimeField extends Field<TimeField> {
    private static final long serialVersionUID = 1L;
}
