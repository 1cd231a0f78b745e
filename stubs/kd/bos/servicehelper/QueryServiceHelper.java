// Stand-in for the platform's QueryServiceHelper: plain rows of the selected fields, read from the stand-in's record store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return ORM.create().query(entityName, selectFields, filters);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return ORM.create().query(entityName, selectFields, filters, orderBy);
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, Object pk) {
        return ORM.create().exists(entityName, pk);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return ORM.create().exists(entityName, filters);
    }

    /** The selected fields of the records as a data set (the algorithm key only names the query). */
    public static kd.bos.algo.DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        java.util.List<kd.bos.algo.Row> rows = new java.util.ArrayList<>();
        for (DynamicObject row : query(entityName, selectFields, filters, orderBy)) {
            java.util.Map<String, Object> values = new java.util.LinkedHashMap<>();
            for (kd.bos.dataentity.metadata.IDataEntityProperty p : row.getDataEntityType().getProperties()) {
                values.put(p.getName(), row.get(p.getName()));
            }
            rows.add(new kd.bos.algo.Row(values));
        }
        return new kd.bos.algo.DataSet(rows);
    }
}
