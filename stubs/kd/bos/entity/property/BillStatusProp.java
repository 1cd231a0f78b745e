// Stand-in for the platform's BillStatusProp: a status field (such as enable), its values kept as strings.
package kd.bos.entity.property;

public class BillStatusProp extends ComboProp {
}
