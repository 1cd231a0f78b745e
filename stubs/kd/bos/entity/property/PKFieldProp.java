// Stand-in for the platform's PKFieldProp.
package kd.bos.entity.property;

public class PKFieldProp {
}
