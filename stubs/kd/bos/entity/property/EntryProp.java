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

    private int pageSize;

    /** The rows of the entry loaded at a time, and shown in a page (0: not paged); set by the form metadata. */
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
