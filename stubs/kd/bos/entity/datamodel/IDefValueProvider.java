// Stand-in for the platform's IDefValueProvider.
package kd.bos.entity.datamodel;

public interface IDefValueProvider {
}
