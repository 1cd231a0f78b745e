// Stand-in for the platform's LogORM: the log store, kept in the one in-memory record store of ORM; a query returns rows of the log entity holding the selected fields, newest first (by opdate), from start up to limit rows; count gives how many rows the filters match.
package kd.bos.logorm;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class LogORM {
    public static LogORM create() {
        return new LogORM();
    }

    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, int limit, int start) {
        List<DynamicObject> rows = ORM.select(entityName, filters);
        if (!rows.isEmpty() && rows.get(0).containsProperty("opdate")) {
            ORM.sort(rows, "opdate desc");
        }
        DynamicObjectCollection result = new DynamicObjectCollection(rows.isEmpty() ? null : rows.get(0).getDataEntityType(), null);
        for (int i = Math.max(0, start); i < rows.size() && result.size() < limit; i++) {
            DynamicObject row = new DynamicObject(rows.get(i).getDataEntityType());
            for (String field : selectFields.split(",")) {
                row.set(field.trim(), rows.get(i).get(field.trim()));
            }
            result.add(row);
        }
        return result;
    }

    public int count(String entityName, QFilter[] filters) {
        return ORM.select(entityName, filters).size();
    }

    public void insert(List<DynamicObject> dataEntities) {
        for (DynamicObject obj : dataEntities) {
            ORM.save(obj);
        }
    }
}
