// Stand-in for the platform's FlexEntityMetaUtils: builds (and caches) the entity of a flex field from its flex property records (bos_flexproperty).
package kd.bos.entity.flex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.ORM;

public class FlexEntityMetaUtils {
    private static final Map<String, FlexEntityType> CACHE = new HashMap<>();

    /**
     * The flex entity "bos_flexdata_<flexTypeId>": a pk "id", and per dimension (in the order of the ids, which may come back from JSON as integers) "$$<flexKey>__<flexfield>",
     * a text for manual values (value type 3), else a reference to the value source (assistant data for type 2) with its "_id".
     */
    public static synchronized FlexEntityType getBasedataPropFlexEntityType(String formId, String flexKey, int flexTypeId, List<Long> propertyIds) {
        return CACHE.computeIfAbsent(formId + "|" + flexKey + "|" + flexTypeId + "|" + propertyIds, k -> {
            FlexEntityType type = new FlexEntityType("bos_flexdata_" + flexTypeId);
            LongProp pk = new LongProp();
            pk.setName("id");
            type.addProperty(pk);
            type.setPrimaryKey(pk);
            for (Object id : (List<?>) propertyIds) {
                DynamicObject record = ORM.create().queryOne("bos_flexproperty", id);
                if (record == null) {
                    continue;
                }
                FlexProperty property = new FlexProperty(record);
                type.getFlexProperties().add(property);
                String name = "$$" + flexKey + "__" + property.getFlexField();
                if ("3".equals(property.getValueType())) {
                    TextProp text = new TextProp();
                    text.setName(name);
                    type.addProperty(text);
                } else {
                    BasedataProp ref = new BasedataProp();
                    ref.setName(name);
                    ref.setBaseEntityId("2".equals(property.getValueType()) ? "bos_assistantdata_detail" : property.getValueSource());
                    type.addProperty(ref);
                    LongProp refId = new LongProp();
                    refId.setName(name + "_id");
                    type.addProperty(refId);
                }
            }
            return type;
        });
    }

    public static synchronized void clearFlexEntityMeta() {
        CACHE.clear();
    }
}
