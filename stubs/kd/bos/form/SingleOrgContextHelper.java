// Stand-in for the platform's SingleOrgContextHelper: in single-organisation mode (off unless a test turns it on) the organisation fields are hidden.
package kd.bos.form;

import kd.bos.dataentity.metadata.IDataEntityProperty;
// Stand-in for the platform's SingleOrgContextHelper: in single-organisation mode (off unless a test turns it on) organisation fields are hidden.
package kd.bos.form;

import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.service.ServiceFactory;

public class SingleOrgContextHelper {
    private boolean singleOrg;

    /** Turns single-organisation mode on or off (a test's way to set the system's mode). */
    public static void setSingleOrg(boolean singleOrg) {
        ServiceFactory.getService(SingleOrgContextHelper.class).singleOrg = singleOrg;
    }

    /** In single-organisation mode, whether the field is (or lies under) a reference to an organisation. */
    public static boolean isNeedHideOrg(FilterField field) {
        IDataEntityProperty ref = field.getLatestParent() != null ? field.getLatestParent() : field.getFieldProp();
        return ServiceFactory.getService(SingleOrgContextHelper.class).singleOrg
                && ref instanceof BasedataProp && "bos_org".equals(((BasedataProp) ref).getBaseEntityId());
    /** Whether the field is an organisation (a reference to bos_org) hidden by single-organisation mode. */
    public static boolean isNeedHideOrg(FilterField field) {
        return ServiceFactory.getService(SingleOrgContextHelper.class).singleOrg && field.getFieldProp() instanceof BasedataProp
                && "bos_org".equals(((BasedataProp) field.getFieldProp()).getBaseEntityId());
    }
}
