// Stand-in for the platform's ComboProp: a drop-down field; values are kept as strings.
package kd.bos.entity.property;

public class ComboProp extends FieldProp {
    @Override
    public Object convert(Object value) {
        return value == null ? null : value.toString();
    }
}
