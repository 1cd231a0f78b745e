// Stand-in for the platform's FlexEntireData: one combination of flex dimension values (a record of the flex entity) and its id once saved.
package kd.bos.entity.flex;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class FlexEntireData {
    private MainEntityType flexType;
    private DynamicObject flexData;

    public void setFlexData(MainEntityType flexType, DynamicObject flexData) {
        this.flexType = flexType;
        this.flexData = flexData;
    }

    public DynamicObject getFlexData() {
        return flexData;
    }

    public Long getId() {
        Object pk = flexData == null ? null : flexData.getPkValue();
        return pk == null ? null : ((Number) pk).longValue();
    }
}
