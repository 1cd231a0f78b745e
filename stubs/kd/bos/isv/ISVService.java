// Stand-in for the platform's ISVService: the ISV licence service. Decoding always refuses (no licence is ever valid here); save keeps an ISV identifier in T_BAS_ISV.
package kd.bos.isv;

import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ISVInfo;

public class ISVService {
    public static Map<String, String> decode(String licence) {
        throw new SecurityException("The licence service refuses every licence.");
    }

    public static boolean save(ISVInfo isv) {
        DB.execute(DBRoute.meta, "insert into T_BAS_ISV (FISVID) values (?)", new Object[] {isv.getId()});
        return true;
    }

    /** The current ISV (the identifier kept in T_BAS_ISV), or null. */
    public static kd.bos.entity.ISVInfo getISVInfo() {
        return kd.bos.servicehelper.ISVServiceHelper.getISVInfo();
    }
}
