// Stand-in for the platform's BillTypeDefValueProvider: gives new bills their bill type.
package kd.bos.mvc.bill;

import kd.bos.entity.datamodel.IDefValueProvider;

public class BillTypeDefValueProvider implements IDefValueProvider {
    private Long billTypePk;

    public void setBilltypePk(Long billTypePk) {
        this.billTypePk = billTypePk;
    }
}
