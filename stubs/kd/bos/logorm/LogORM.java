// Stand-in for the platform's LogORM: queries the log entities, which live in the stand-in's one record store.
package kd.bos.logorm;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class LogORM {
    public static LogORM create() {
        return new LogORM();
    }

    /** At most limit rows from start of the records that meet the filters. */
    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, int limit, int start) {
        DynamicObjectCollection rows = ORM.create().query(entityName, selectFields, filters);
        DynamicObjectCollection page = new DynamicObjectCollection(rows.getDynamicObjectType(), null);
        for (int i = start; i < rows.size() && i < start + limit; i++) {
            page.add(rows.get(i));
        }
        return page;
    }
}
