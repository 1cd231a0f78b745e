// Stand-in for the platform's AbstractBasedataField.
package kd.bos.metadata.entity.businessfield;

public class AbstractBasedataField<T, U> {
}
