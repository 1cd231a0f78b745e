// Stand-in for the platform's ORMUtil: the layout form of a bill type, read from its bill type record (bos_billtype): "layoutsolution", or "mob_layoutsolution" on mobile when it has one.
package kd.bos.form.field;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.ORM;

public class ORMUtil {
    public static Map<String, String> getFormIdByBillTypeId(Long billTypeId, boolean isMobile) {
        Map<String, String> result = new HashMap<>();
        DynamicObject billType = ORM.create().queryOne("bos_billtype", billTypeId);
        String mobForm = billType == null ? null : billType.getString("mob_layoutsolution");
        boolean mob = isMobile && StringUtils.isNotBlank(mobForm);
        result.put("formId", billType == null ? null : mob ? mobForm : billType.getString("layoutsolution"));
        result.put("isMobFormId", String.valueOf(mob));
        return result;
    }
}
