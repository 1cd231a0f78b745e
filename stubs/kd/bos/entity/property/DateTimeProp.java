// Stand-in for the platform's DateTimeProp: a date and time field; milliseconds become a Date.
package kd.bos.entity.property;

import java.util.Date;

public class DateTimeProp extends FieldProp {
    public DateTimeProp() {
        propertyType = Date.class;
        dbType = java.sql.Types.TIMESTAMP;
    }

    @Override
    public Object convert(Object value) {
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        return "".equals(value) ? null : value;
    }
}
