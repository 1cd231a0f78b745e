// Stand-in for the platform's IDefValueProvider: gives new data its default values.
package kd.bos.entity.datamodel;

public interface IDefValueProvider {
}
