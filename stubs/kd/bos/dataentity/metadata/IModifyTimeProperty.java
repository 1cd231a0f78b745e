// Stand-in for the platform's IModifyTimeProperty.
package kd.bos.dataentity.metadata;

public interface IModifyTimeProperty {
}
