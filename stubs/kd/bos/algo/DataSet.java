// Stand-in for the platform's DataSet: rows of a query in memory, which can be joined, counted and iterated.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DataSet implements AutoCloseable, Iterable<Row> {
    private final List<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = new ArrayList<>(rows);
    }

    public JoinDataSet join(DataSet other, JoinType type) {
        return new JoinDataSet(this, other);
    }

    /** The number of rows with a value of the field (of different values when distinct). */
    public int count(String field, boolean distinct) {
        List<Object> values = new ArrayList<>();
        for (Row row : rows) {
            if (row.get(field) != null) {
                values.add(row.get(field));
            }
        }
        Set<Object> different = new HashSet<>(values);
        return distinct ? different.size() : values.size();
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    @Override
// Stand-in for the platform's DataSet: the rows of a query, read one after the other.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements AutoCloseable, Iterator<Row>, Iterable<Row> {
    private final Iterator<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = rows.iterator();
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public Row next() {
        return rows.next();
    }

    public Iterator<Row> iterator() {
        return this;
    }

    public void close() {
    }
}
