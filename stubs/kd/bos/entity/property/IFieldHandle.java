// Stand-in for the platform's IFieldHandle: a field's handling settings.
package kd.bos.entity.property;

public interface IFieldHandle {
    /** Whether a new record (added in series) carries the field's value over. */
    boolean isSeriesNewTote();

    /** The SQL type (java.sql.Types) of the field's column. */
    int getDbType();
}
