// Stand-in for the platform's JSONUtils: JSON text to plain Java values (objects as LinkedHashMap, arrays as ArrayList).
package kd.bos.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class JSONUtils {
    public static <T> T cast(String json, Class<T> type) {
        return type.cast(plain(JSON.parse(json)));
    }

    private static Object plain(Object value) {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((JSONObject) value).forEach((k, v) -> map.put(k, plain(v)));
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            ((JSONArray) value).forEach(v -> list.add(plain(v)));
            return list;
        }
        return value;
    }
}
