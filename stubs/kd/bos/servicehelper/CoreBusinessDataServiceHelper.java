// Stand-in for the platform's CoreBusinessDataServiceHelper: reads records from the stand-in's record store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class CoreBusinessDataServiceHelper {
    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return ORM.create().queryOne(entityName, pk);
    }
}
