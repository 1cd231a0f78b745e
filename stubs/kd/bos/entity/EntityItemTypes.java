// Stand-in for the platform's EntityItemTypes: an entity type from its stored JSON, which in the stand-in has the form metadata's shape (number, model, fields, alias, dbRoute).
package kd.bos.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

public class EntityItemTypes {
    public static Object fromJsonString(String json) {
        return EntityMetadataCache.fromMeta(JSON.parseObject(json, Feature.OrderedField));
    }
}
