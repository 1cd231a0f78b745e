// Stand-in for the platform's ICreateTimeProperty.
package kd.bos.dataentity.metadata;

public interface ICreateTimeProperty {
}
