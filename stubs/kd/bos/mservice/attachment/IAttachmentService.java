// Stand-in for the platform's IAttachmentService: attachments of records (a concrete class, so ServiceFactory can make it); carrying an attachment field to a new record keeps the same attachments.
package kd.bos.mservice.attachment;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class IAttachmentService {
    public List<Object> newAndCarryAttachmentField(DynamicObject dataEntity, DynamicProperty property, String pageId) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : dataEntity.getDynamicObjectCollection(property.getName())) {
            ids.add(row.get("fbasedataid_id"));
        }
        return ids;
    }
}
