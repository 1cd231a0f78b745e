// Stand-in for the platform's DataSet: the rows of a query, read one after the other; it can also be joined and counted.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DataSet implements AutoCloseable, Iterator<Row>, Iterable<Row> {
    private final List<Row> list;
    private final Iterator<Row> cursor;

    public DataSet(List<Row> rows) {
        this.list = new ArrayList<>(rows);
        this.cursor = list.iterator();
    }

    public boolean hasNext() {
        return cursor.hasNext();
    }

    public Row next() {
        return cursor.next();
    }

    public Iterator<Row> iterator() {
        return this;
    }

    public void close() {
    }

    public JoinDataSet join(DataSet other, JoinType type) {
        return new JoinDataSet(this, other);
    }

    /** The number of rows with a value of the field (of different values when distinct). */
    public int count(String field, boolean distinct) {
        List<Object> values = new ArrayList<>();
        for (Row row : list) {
            if (row.get(field) != null) {
                values.add(row.get(field));
            }
        }
        Set<Object> different = new HashSet<>(values);
        return distinct ? different.size() : values.size();
    }

    /** All the rows, whether read or not. */
    List<Row> rows() {
        return list;
    }
}
