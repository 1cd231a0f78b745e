// Stand-in for the platform's BillStatusProp: the status field of a bill (A saved, B submitted, C audited).
// Stand-in for the platform's BillStatusProp: a status field (such as enable), its values kept as strings.
package kd.bos.entity.property;

public class BillStatusProp extends ComboProp {
}
