// Stand-in for the platform's SingleOrgContextHelper: in single-organisation mode (off unless a test turns it on) organisation fields are hidden.
package kd.bos.form;

import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.service.ServiceFactory;

public class SingleOrgContextHelper {
    private boolean singleOrg;

    public static void setSingleOrg(boolean singleOrg) {
        ServiceFactory.getService(SingleOrgContextHelper.class).singleOrg = singleOrg;
    }

    /** Whether the field is an organisation (a reference to bos_org) hidden by single-organisation mode. */
    public static boolean isNeedHideOrg(FilterField field) {
        return ServiceFactory.getService(SingleOrgContextHelper.class).singleOrg && field.getFieldProp() instanceof BasedataProp
                && "bos_org".equals(((BasedataProp) field.getFieldProp()).getBaseEntityId());
    }
}
