// Stand-in for the platform's GlobalFilterSchemeQuery: reads the global filter schemes (portal_filterscheme records) of the record store.
package kd.bos.filter;

import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class GlobalFilterSchemeQuery {
    /** Whether the form already has a default global filter scheme. */
    public static boolean isGlobalFilterSchemeToDefault(String formId) {
        return !ORM.select("portal_filterscheme", new QFilter[] {new QFilter("formid_id", "=", formId), new QFilter("isdefault", "=", true)}).isEmpty();
    }
}
