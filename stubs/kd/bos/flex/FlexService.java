// Stand-in for the platform's FlexService: saves flex data to the record store; a combination already saved keeps its id.
package kd.bos.flex;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexEntireData;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class FlexService {
    public static void batchSaveFlexData(MainEntityType flexType, List<FlexEntireData> data) {
        for (FlexEntireData d : data) {
            DynamicObject obj = d.getFlexData();
            QFilter same = null;
            for (IDataEntityProperty p : flexType.getProperties()) {
                if (p != flexType.getPrimaryKey()) {
                    QFilter f = new QFilter(p.getName(), "=", obj.get(p.getName()));
                    same = same == null ? f : same.and(f);
                }
            }
            List<DynamicObject> found = ORM.select(flexType.getName(), same == null ? null : new QFilter[] {same});
            if (found.isEmpty()) {
                ORM.save(obj);
            } else {
                obj.set(flexType.getPrimaryKey().getName(), found.get(0).getPkValue());
            }
        }
    }
}
