package kd.bos.form.plugin.logbill;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.form.IFormView;
import kd.bos.logorm.LogORM;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

/**
 * The data provider of the log list: the log records whose "opdate" lies between the start and
 * end dates (a missing date sets no bound) and that match the search. With {@link #enableES} on,
 * the records are read from the log store (LogORM); off, through the list's ordinary query. Both
 * take the list's own filters as well.
 * <p>
 * The search is the JSON of the search box's entries: each entry names fields ("fieldName") and
 * texts ("value"); a record matches an entry when one of the fields contains one of the texts,
 * and it must match every entry.
 */
public class ESDataProvider extends ListDataProvider {

    /** Reads the log store when on; shared by every log list of the JVM. */
    public static boolean enableES = false;

    private static final String OPDATE = "opdate";

    private final IFormView view;
    private Date startDate;
    private Date endDate;
    private String search;

    public ESDataProvider(IFormView view) {
        this.view = view;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        List<QFilter> own = getQFilters();
        List<QFilter> filters = new ArrayList<>(own);
        filters.addAll(logFilters());
        if (!enableES) {
            setQFilters(filters);
            try {
                return super.getData(start, limit);
            } finally {
                setQFilters(own);
            }
        }
        IListModel listModel = ((ListView) view).getListModel();
        QFilter[] where = filters.toArray(new QFilter[0]);
        DynamicObjectCollection rows = LogORM.create().query(listModel.getEntityId(), selectFields(listModel.getDataEntityType()),
            where, limit, start);
        getQueryResult().setDataCount(LogORM.create().count(listModel.getEntityId(), where));
        getQueryResult().setCollection(rows);
        return rows;
    }

    /** The date range and the search as filters. */
    private List<QFilter> logFilters() {
        List<QFilter> filters = new ArrayList<>();
        if (startDate != null) {
            filters.add(new QFilter(OPDATE, ">=", startDate));
        }
        if (endDate != null) {
            filters.add(new QFilter(OPDATE, "<=", endDate));
        }
        if (StringUtils.isNotBlank(search)) {
            for (Object entry : JSON.parseArray(search)) {
                QFilter match = null;
                JSONObject e = (JSONObject) entry;
                JSONArray fields = e.getJSONArray("fieldName");
                JSONArray values = e.getJSONArray("value");
                for (int i = 0; fields != null && values != null && i < fields.size(); i++) {
                    for (int j = 0; j < values.size(); j++) {
                        QFilter f = new QFilter(fields.getString(i), "like", "%" + values.getString(j) + "%");
                        match = match == null ? f : match.or(f);
                    }
                }
                if (match != null) {
                    filters.add(match);
                }
            }
        }
        return filters;
    }

    /** Every field of the list's entity. */
    private static String selectFields(MainEntityType type) {
        List<String> names = new ArrayList<>();
        for (IDataEntityProperty p : type.getFields().values()) {
            names.add(p.getName());
        }
        return String.join(",", names);
    }
}
