// Stand-in for the platform's ISVServiceHelper: the current ISV is the identifier kept in T_BAS_ISV, or none.
package kd.bos.servicehelper;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ISVInfo;

public class ISVServiceHelper {
    public static ISVInfo getISVInfo() {
        String id = DB.query(DBRoute.meta, "select FISVID from T_BAS_ISV", rs -> rs.next() ? rs.getString(1) : null);
        if (id == null) {
            return null;
        }
        ISVInfo isv = new ISVInfo();
        isv.setId(id);
        return isv;
    }
}
