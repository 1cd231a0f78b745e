// Stand-in for the platform's list query result: the rows of the last query and their count.
package kd.bos.mvc.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QueryResult {
    private int dataCount;
    private DynamicObjectCollection collection;

    public int getDataCount() {
        return dataCount;
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    public void setCollection(DynamicObjectCollection collection) {
        this.collection = collection;
    }
}
