// Stand-in for the platform's BillEntityType: the entity of a bill.
package kd.bos.entity;

public class BillEntityType extends MainEntityType {
    public BillEntityType() {
    }

    public BillEntityType(String name) {
        super(name);
    }
}
