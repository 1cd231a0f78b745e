// Stand-in for the platform's BillTypeProp: the bill type of a bill, a reference to a bill type record.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BillTypeProp extends BasedataProp {
    /** The bill type marked default ("isdefault") for the bill, or null. */
    public Long queryDefaultBillType(String billFormId) {
        for (DynamicObject type : ORM.select(baseEntityId, new QFilter[] {new QFilter("isdefault", "=", true)})) {
            return (Long) type.getPkValue();
        }
        return null;
    }

    public boolean queryBillTypeEnable(Long billTypeId) {
        return ORM.create().exists(baseEntityId, billTypeId);
    }
}
