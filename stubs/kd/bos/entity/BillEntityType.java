// Stand-in for the platform's BillEntityType: the entity of a bill; its bill number, bill status field and bill type parameter form are named by the form metadata ("billNo", "billStatus", "billTypePara").
package kd.bos.entity;

import kd.bos.form.FormMetadataCache;
import com.alibaba.fastjson.JSONObject;

public class BillEntityType extends MainEntityType {
    public BillEntityType() {
    }

    public BillEntityType(String name) {
        super(name);
    }

    /** The bill number field: "billno" when the bill has it. */
    public String getBillNo() {
        return getProperties().containsKey("billno") ? "billno" : null;
    }

    /** The bill status field: the first BillStatusProp. */
    public String getBillStatus() {
        return firstOf(kd.bos.entity.property.BillStatusProp.class);
    }

    /** The bill type field: the first BillTypeProp. */
    public String getBillType() {
        return firstOf(kd.bos.entity.property.BillTypeProp.class);
    }

    private String firstOf(Class<?> type) {
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : getProperties()) {
            if (type.isInstance(p)) {
                return p.getName();
            }
        }
        return null;
    /** The bill number field, as the metadata names it ("billNo"). */
    public String getBillNo() {
        JSONObject meta = FormMetadataCache.readMeta(name);
        return meta == null ? null : meta.getString("billNo");
    }

    /** The bill status field, as the metadata names it ("billStatus"). */
    public String getBillStatus() {
        JSONObject meta = FormMetadataCache.readMeta(name);
        return meta == null ? null : meta.getString("billStatus");
    }

    /** The parameter form of the bill's types ("billTypePara"). */
    public String getBillTypePara() {
        JSONObject meta = FormMetadataCache.readMeta(name);
        return meta == null ? null : meta.getString("billTypePara");
    }
}
