// Stand-in for the platform's ORMUtil: the form a bill type is shown in, read from its bill type record (bos_billtype).
package kd.bos.form.field;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class ORMUtil {
    public static Map<String, String> getFormIdByBillTypeId(Long billTypeId, boolean isMobile) {
        Map<String, String> result = new HashMap<>();
        DynamicObject billType = ORM.create().queryOne("bos_billtype", billTypeId);
        result.put("formId", billType == null ? null : billType.getString("billformid"));
        result.put("isMobFormId", "false");
        return result;
    }
}
