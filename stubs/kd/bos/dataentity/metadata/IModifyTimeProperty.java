// Stand-in for the platform's IModifyTimeProperty: the field holding when a record was last changed.
package kd.bos.dataentity.metadata;

public interface IModifyTimeProperty extends IDataEntityProperty {
}
