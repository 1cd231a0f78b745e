// Stand-in for the platform's Field.
package kd.bos.metadata.entity.commonfield;

public class Field<T> {
}
