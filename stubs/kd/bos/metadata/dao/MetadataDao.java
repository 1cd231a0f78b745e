// Stand-in for the platform's MetadataDao: the design metadata of forms, made from their metadata files (forms/<id>.json); a form's id is its number. Its controls: a field control for each head field, an entry grid for each entry with a column for each of its fields.
package kd.bos.metadata.dao;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormMetadataCache;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;

public class MetadataDao {
    public static String getIdByNumber(String number, MetaCategory category) {
        return FormMetadataCache.readMeta(number) == null ? null : number;
    }

    public static String getNumberById(String id) {
        return id;
    }

    public static Object readMeta(String id, MetaCategory category) {
        JSONObject meta = FormMetadataCache.readMeta(id);
        if (meta == null) {
            return null;
        }
        FormMetadata form = new FormMetadata();
        form.setId(id);
        form.setEntityId(meta.getString("entity"));
        MainEntityType type = EntityMetadataCache.getDataEntityType(id);
        for (IDataEntityProperty p : type.getProperties()) {
            if (p == type.getPrimaryKey()) {
                continue;
            }
            if (p instanceof EntryProp) {
                form.getItems().add(ap(new EntryAp(), p, id));
                for (IDataEntityProperty f : ((EntryProp) p).getDynamicCollectionItemPropertyType().getProperties()) {
                    if (!(f instanceof EntryProp) && !"id".equals(f.getName()) && !"seq".equals(f.getName()) && !"pid".equals(f.getName())) {
                        form.getItems().add(ap(new EntryFieldAp(), f, p.getName()));
                    }
                }
            } else {
                form.getItems().add(ap(new FieldAp(), p, id));
            }
        }
        return form;
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        return readMeta(id, category);
    }

    private static ControlAp<?> ap(ControlAp<?> ap, IDataEntityProperty p, String parentId) {
        ap.setKey(p.getName());
        ap.setId(p.getName());
        ap.setParentId(parentId);
        ap.setName(p.getDisplayName() == null ? new LocaleString(p.getName()) : p.getDisplayName());
        return ap;
    }
}
