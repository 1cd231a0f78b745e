// Stand-in for the platform's BillTypeProp: the bill type of a bill, a reference to a bill type record.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BillTypeProp extends BasedataProp {
    /** The bill type of the bill form ("billformid") marked default ("isdefault"), or null. */
    public Long queryDefaultBillType(String billFormId) {
        for (DynamicObject type : ORM.select(baseEntityId, new QFilter[] {new QFilter("isdefault", "=", true)})) {
            if (billFormId.equals(type.getString("billformid_id"))) {
                return (Long) type.getPkValue();
            }
        }
        return null;
    }

    public boolean queryBillTypeEnable(Long billTypeId) {
        return ORM.create().exists(baseEntityId, billTypeId);
    }
}
