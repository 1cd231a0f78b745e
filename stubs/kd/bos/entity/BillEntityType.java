// Stand-in for the platform's BillEntityType: the entity of a bill.
package kd.bos.entity;

import kd.bos.form.FormMetadataCache;
import com.alibaba.fastjson.JSONObject;

public class BillEntityType extends MainEntityType {
    public BillEntityType() {
    }

    public BillEntityType(String name) {
        super(name);
    }

    /** The bill number field, as the metadata names it ("billNo"). */
    public String getBillNo() {
        JSONObject meta = FormMetadataCache.readMeta(name);
        return meta == null ? null : meta.getString("billNo");
    }
}
