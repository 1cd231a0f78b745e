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
