// Stand-in for the platform's BillEntityType: the entity of a bill.
package kd.bos.entity;

public class BillEntityType extends MainEntityType {
    public BillEntityType() {
    }

    public BillEntityType(String name) {
        super(name);
    }

    /** The bill number field: "billno" when the bill has it. */
    public String getBillNo() {
        return getProperties().containsKey("billno") ? "billno" : null;
    }

    /** The bill status field: the first BillStatusProp. */
    public String getBillStatus() {
        return firstOf(kd.bos.entity.property.BillStatusProp.class);
    }

    /** The bill type field: the first BillTypeProp. */
    public String getBillType() {
        return firstOf(kd.bos.entity.property.BillTypeProp.class);
    }

    private String firstOf(Class<?> type) {
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : getProperties()) {
            if (type.isInstance(p)) {
                return p.getName();
            }
        }
        return null;
    }
}
