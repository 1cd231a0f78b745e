// Stand-in for the platform's QueryFactory: gives the list query, which reads the record store.
package kd.bos.list.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.list.IQuery;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class QueryFactory {
    public static IQuery createQuery() {
        return (groupProp, longNumber) -> {
            String dlm = groupProp instanceof ParentBasedataProp ? ((ParentBasedataProp) groupProp).getLongNumberDLM() : ".";
            List<String> ids = new ArrayList<>();
            for (DynamicObject row : ORM.select(groupProp.getBaseEntityId(), new QFilter[] {new QFilter("longnumber", "like", longNumber + dlm + "%")})) {
                ids.add(String.valueOf(row.getPkValue()));
            }
            return ids;
        };
    }
}
