// Stand-in for the platform's ISimpleProperty: a property stored in one column, with its database type.
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
    int getDbType();
}
