// Stand-in for the platform's SaveServiceHelper: saves records into the stand-in's record store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject obj : dataEntities) {
            ORM.save(obj);
        }
        return dataEntities;
    }
}
