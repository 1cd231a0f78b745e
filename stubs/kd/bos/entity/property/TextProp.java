// Stand-in for the platform's TextProp: a text field; values are kept as strings.
package kd.bos.entity.property;

public class TextProp extends PKFieldProp {
    @Override
    public Object getDefaultValue() {
        return "";
    }

    @Override
    public Object convert(Object value) {
        return value == null ? null : value.toString();
    }
}
