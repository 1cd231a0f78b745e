// Stand-in for the platform's IBasedataField: marks a base data field property.
package kd.bos.entity.property;

public interface IBasedataField {
}
