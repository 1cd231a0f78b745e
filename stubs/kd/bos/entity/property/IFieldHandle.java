// Stand-in for the platform's IFieldHandle.
package kd.bos.entity.property;

public interface IFieldHandle {
}
