// Stand-in for the platform's LongProp: a long integer field, also the usual primary key.
package kd.bos.entity.property;

public class LongProp extends PKFieldProp {
    public LongProp() {
        propertyType = Long.class;
        dbType = java.sql.Types.BIGINT;
    }

    @Override
    public Object getDefaultValue() {
        return 0L;
    }

    @Override
    public Object convert(Object value) {
        if (value == null || "".equals(value)) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
    }
}
