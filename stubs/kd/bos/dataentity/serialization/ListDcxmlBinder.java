// Stand-in for the platform's ListDcxmlBinder: a serialization binder over a list of data entity types.
package kd.bos.dataentity.serialization;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;

public class ListDcxmlBinder extends DynamicObjectSerializationBinder {
    public ListDcxmlBinder(boolean onlyDbProperty, List<IDataEntityType> types) {
        super(null);
        setOnlyDbProperty(onlyDbProperty);
    }
}
