// Stand-in for the platform's ComboProp: a drop-down field; values are kept as strings.
package kd.bos.entity.property;

public class ComboProp extends FieldProp {
    @Override
    public Object convert(Object value) {
        return value == null ? null : value.toString();
    }

    private String defValue;

    /** The default value the form metadata gives the field ("defValue"). */
    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }

    @Override
    public Object getDefaultValue() {
        return defValue;
    }
}
