// Stand-in for the platform's SerializationUtils: JSON through fastjson.
package kd.bos.dataentity.serialization;

import java.util.List;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {
    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static <T> T fromJsonString(String json, Class<T> cls) {
        return json == null ? null : JSON.parseObject(json, cls);
    }

    @SuppressWarnings("rawtypes")
    public static List fromJsonStringToList(String json, Class cls) {
        return json == null ? null : JSON.parseArray(json, cls);
    }
}
