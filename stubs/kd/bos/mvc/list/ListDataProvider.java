// Stand-in for the platform's ListDataProvider: queries a list's rows from the record store with the list's filters.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {
    private MainEntityType entityType;
    private List<QFilter> qFilters = new ArrayList<>();
    private final QueryResult queryResult = new QueryResult();

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    /** The records that meet the filters, from the start index, at most limit of them. */
    public DynamicObjectCollection getData(int start, int limit) {
        List<DynamicObject> rows = ORM.select(entityType.getName(), qFilters.toArray(new QFilter[0]));
        int from = Math.min(start, rows.size());
        DynamicObjectCollection page = new DynamicObjectCollection(entityType, null, rows.subList(from, (int) Math.min(rows.size(), (long) from + limit)));
        queryResult.setDataCount(rows.size());
        queryResult.setCollection(page);
        return page;
    }

    public int getRealCount() {
        return queryResult.getDataCount();
    }

    public QueryResult getQueryResult() {
        return queryResult;
    }
}
