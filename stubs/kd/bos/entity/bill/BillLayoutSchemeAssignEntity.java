// Stand-in for the platform's BillLayoutSchemeAssignEntity: the layout scheme assignment a layout scheme gives, and whose ORM cache is cleared.
package kd.bos.entity.bill;

public class BillLayoutSchemeAssignEntity {
}
