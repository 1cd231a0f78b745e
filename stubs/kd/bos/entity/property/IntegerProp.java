// Stand-in for the platform's IntegerProp: an integer field.
package kd.bos.entity.property;

public class IntegerProp extends FieldProp {
    public IntegerProp() {
        propertyType = Integer.class;
        dbType = java.sql.Types.INTEGER;
    }

    @Override
    public Object getDefaultValue() {
        return 0;
    }

    @Override
    public Object convert(Object value) {
        if (value == null || "".equals(value)) {
            return 0;
        }
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
    }
}
