// Stand-in for the platform's BillStatusProp: the status field of a bill (A saved, B submitted, C audited).
package kd.bos.entity.property;

public class BillStatusProp extends ComboProp {
}
