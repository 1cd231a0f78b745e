// Stand-in for the platform's BillLayoutSchemeAssignEntity.
package kd.bos.entity.bill;

public class BillLayoutSchemeAssignEntity {
}
