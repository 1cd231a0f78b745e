// Stand-in for the platform's IBasedataField.
package kd.bos.entity.property;

public interface IBasedataField {
}
