// Stand-in for the platform's BillTypeProp.
package kd.bos.entity.property;

public class BillTypeProp {
}
