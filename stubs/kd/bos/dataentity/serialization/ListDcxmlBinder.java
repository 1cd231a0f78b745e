// Stand-in for the platform's ListDcxmlBinder: binds the data entity types a serializer knows.
package kd.bos.dataentity.serialization;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;

public class ListDcxmlBinder {
    public ListDcxmlBinder(boolean onlyDbProperty, List<IDataEntityType> types) {
    }
}
