// Stand-in for the platform's DbTypeConverter: converts a value to the Java type of a java.sql.Types column type.
package kd.bos.utils;

import java.sql.Types;

public class DbTypeConverter {
    /** The value as a Long (BIGINT), an Integer (INTEGER, SMALLINT, TINYINT) or a String (text types); otherwise as it is. */
    public static Object safeConvert(int dbType, Object value) {
        if (value == null) {
            return null;
        }
        switch (dbType) {
            case Types.BIGINT:
                return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
            case Types.VARCHAR:
            case Types.CHAR:
            case Types.NVARCHAR:
            case Types.NCHAR:
                return value.toString();
            default:
                return value;
        }
    }
}
