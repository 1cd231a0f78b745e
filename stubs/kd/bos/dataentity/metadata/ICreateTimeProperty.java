// Stand-in for the platform's ICreateTimeProperty: the field holding when a record was made.
package kd.bos.dataentity.metadata;

public interface ICreateTimeProperty extends IDataEntityProperty {
}
