// Stand-in for the platform's DcJsonSerializer: serializes an object to a map of its properties (JSON through fastjson).
package kd.bos.dataentity.serialization;

import java.util.Map;

import com.alibaba.fastjson.JSON;

public class DcJsonSerializer {
    public DcJsonSerializer(ListDcxmlBinder binder) {
    }

    public Map<String, Object> serializeToMap(Object obj, Object base) {
        return JSON.parseObject(JSON.toJSONString(obj));
    }
}
