// Stand-in for the platform's GlobalFilterSchemeWriter: writes the global filter schemes (portal_filterscheme records) of the record store.
package kd.bos.filter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class GlobalFilterSchemeWriter {
    /** Makes room for a new default scheme of the form: its present default schemes are default no more. */
    public static void setGlobalFilterSchemeToDefault(String formId) {
        for (DynamicObject scheme : ORM.select("portal_filterscheme", new QFilter[] {new QFilter("formid_id", "=", formId), new QFilter("isdefault", "=", true)})) {
            scheme.set("isdefault", false);
            ORM.save(scheme);
        }
    }
}
