// Stand-in for the platform's EntryProp: an entry of an entity; its value is the collection of rows.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;

public class EntryProp extends DynamicProperty {
    protected EntryType itemType;

    public EntryProp() {
        propertyType = DynamicObjectCollection.class;
    }

    public EntryType getDynamicCollectionItemPropertyType() {
        return itemType;
    }

    public void setItemType(EntryType itemType) {
        this.itemType = itemType;
    }

    @Override
    public Object getDefaultValue() {
        return new DynamicObjectCollection(itemType, null);
    }
}
