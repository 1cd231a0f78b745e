// Stand-in for the platform's BillEntityType: the entity of a bill; its bill number, bill status field and bill type parameter form are named by the form metadata ("billNo", "billStatus", "billTypePara").
package kd.bos.entity;

import kd.bos.form.FormMetadataCache;
import com.alibaba.fastjson.JSONObject;

public class BillEntityType extends RefEntityType {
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

    /** The bill type field, as the metadata names it ("billType"). */
    public String getBillType() {
        JSONObject meta = FormMetadataCache.readMeta(name);
        return meta == null ? null : meta.getString("billType");
    }

    /** The main org field of the bill, or null. */
    public kd.bos.entity.property.MainOrgProp getMainOrgProperty() {
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : getProperties()) {
            if (p instanceof kd.bos.entity.property.MainOrgProp) {
                return (kd.bos.entity.property.MainOrgProp) p;
            }
        }
        return null;
    }
}
